/*
 * Declares the state, action and effect types that SelectAccountBusinessLogic reduces: request
 * actions start work, Show carries a finished result back in, and effects tell the screen which
 * step to open, to show an error or expiry dialog, or to reset.
 */
package ru.evtatia.sdk.auth.select

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

interface SelectAccount {
    sealed interface State {
        data object Content : State
        data object Progress : State
    }

    sealed interface Action {
        /**
         * A null expireAt skips the expiry check; a time at or before server time leads to
         * ShowExpireDialog.
         */
        data class SelectAccount(val login: String, val currentProcessType: ProcessType, val processId: String, val expireAt: OffsetDateTime?) :
            Action

        data class CreateNewAccount(
            val processId: String,
            val prefilledEmail: String?,
            val isAddedToBackStack: Boolean,
            val currentProcessType: ProcessType,
        ) : Action

        data class SendAnalyticsForScreen(val currentProcess: ProcessType) : Action
        data object RestartProcess : Action
        /**
         * Produced by the business logic itself once work ends, to return the state to Content and
         * deliver the effect.
         */
        data class Show(val effect: Effect) : Action
    }

    sealed interface Effect {
        data object ShowExpireDialog : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data class ShowEnrollmentStep(val enrollmentProcess: EnrollmentProcess) : Effect
        data class ShowLoginStep(val loginProcess: LoginProcess) : Effect
        data class ShowRegistrationStep(val registrationProcess: RegistrationProcess) : Effect
        /**
         * Carries a LoginProcess; chosen when selecting an account returns
         * LoginProcessConfirmEmail.
         */
        data class ShowPasswordRecoveryStep(val passwordRecoveryProcess: LoginProcess) : Effect
        data object ResetProcess : Effect
    }
}
