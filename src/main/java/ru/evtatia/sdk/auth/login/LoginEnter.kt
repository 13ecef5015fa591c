/*
 * Contract of the login-entry step. Both states carry the typed login, so it survives progress.
 * Actions cover typing, expiry checking, submitting and their outcomes. Effects cover the expiry
 * dialog, failures, the next step and a process reset.
 */
package ru.evtatia.sdk.auth.login

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.model.Failure

interface LoginEnter {
    sealed interface State {
        val login: String

        /**
         * A fresh Content starts with an empty login.
         */
        data class Content(override val login: String = "") : State
        data class Progress(override val login: String) : State
    }

    sealed interface Action {
        data class LoginChanged(val value: String) : Action
        data class CheckExpiration(val processId: String, val expireAt: OffsetDateTime) : Action
        data class Submit(val processId: String) : Action
        data object Expired : Action
        /**
         * Carries the process returned for the entered identifier.
         */
        data class EnterIdentifierSuccess(val process: LoginProcess) : Action
        data class LoginEnterFailure(val failure: Failure) : Action
        data object RestartProcess : Action
    }

    sealed interface Effect {
        data object ShowExpireDialog : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data class ShowNextStep(val process: LoginProcess, val value: String) : Effect
        data object ResetProcess : Effect
    }
}
