/*
 * Declares the email-entry step's contract: a single Content state, the user and analytics
 * actions, the effects the screen handles, and the email format check. ShowNextRegistrationStep
 * exists beside ShowNextStep because RegistrationProcess does not extend Process.
 */
package ru.evtatia.sdk.auth.email.enter

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

interface EmailEnter {
    sealed interface State {
        data class Content(val email: String = "", val progress: Boolean = false, val failure: Failure? = null) : State
    }

    sealed interface Action {
        data class ChangeEmail(val value: String) : Action
        data class CheckExpiration(val processType: ProcessType, val process: String, val expireAt: OffsetDateTime?) : Action
        data class ConfirmEmail(val process: String) : Action
        data object RestartProcess : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
        data class SendAnalyticsFromTwoFa(val processType: ProcessType) : Action
        data class Answer(val effect: Effect) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
        data class ShowNextRegistrationStep(val process: RegistrationProcess) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ResetProcess : Effect
        data object ShowExpireDialog : Effect
    }
}

fun isValidEmail(email: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)
