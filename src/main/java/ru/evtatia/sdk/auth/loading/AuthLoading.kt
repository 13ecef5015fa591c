/*
 * Contract of the loading step: Progress or Error states, Load and its two outcomes as actions,
 * and an effect that moves to the started process's next step.
 */
package ru.evtatia.sdk.auth.loading

import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.model.Failure

internal interface AuthLoading {
    sealed interface State {
        data object Progress : State
        data class Error(val failure: Failure) : State
    }

    sealed interface Action {
        data object Load : Action
        data class Started(val process: Process) : Action
        data class Failed(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
    }
}
