/*
 * The password entry step's contract: a Content or Progress state, the actions from the screen and
 * from finished requests, and the effects the screen carries out.
 */
package ru.evtatia.sdk.auth.password.enter

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.model.Failure

interface PasswordEnter {
    sealed interface State {
        data object Content : State
        data object Progress : State
    }

    sealed interface Action {
        data class PasswordChanged(val password: String) : Action
        /**
         * expireAt is checked against the server's time before the password is sent.
         */
        data class CheckExpiration(val password: String, val processType: ProcessType, val processId: String, val expireAt: OffsetDateTime) :
            Action

        data object PasswordRecovery : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
        data object RestartProcess : Action
        /**
         * Returns a request's effect to the machine, which goes back to Content with it.
         */
        data class Show(val effect: Effect) : Action
    }

    sealed interface Effect {
        data object ShowExpireDialog : Effect
        data object SendEmail : Effect
        data class ShowNextStep(val process: LoginProcess) : Effect
        data object ResetProcess : Effect
        data class ShowFailure(val failure: Failure) : Effect
    }
}
