/*
 * Contract of the Oauth not-found step: Content or Progress, one user action to go on by phone and
 * its two outcomes, and effects that show the started process or a failure.
 */
package ru.evtatia.sdk.auth.oauth.notFound

import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.model.Failure

interface OauthNotFound {
    sealed interface State {
        data object Content : State
        data object Progress : State
    }

    sealed interface Action {
        data object ContinueByPhone : Action
        data class Started(val process: Process) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowProcess(val process: Process) : Effect
        data class ShowFailure(val failure: Failure) : Effect
    }
}
