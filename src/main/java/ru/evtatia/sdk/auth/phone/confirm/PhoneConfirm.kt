/*
 * Declares the phone-code confirmation contract. State holds the typed code, an in-flight flag and
 * the next resend time; Actions come from the screen and the interactor, and Effects are what the
 * logic asks the UI to do.
 */
package ru.evtatia.sdk.auth.phone.confirm

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.model.Failure

internal interface PhoneConfirm {
    /**
     * nextResendFrom stays null until a Resent action sets it; the screen mapper then falls back
     * to a time its caller supplies.
     */
    data class State(val code: String = "", val progress: Boolean = false, val nextResendFrom: OffsetDateTime? = null)

    sealed interface Action {
        /**
         * Carries the process data along with the code, so the logic can call the interactor as
         * soon as the code is complete.
         */
        data class CodeChanged(
            val code: String,
            val secretLength: Int,
            val processType: ProcessType,
            val processId: String,
            val expireAt: OffsetDateTime,
        ) : Action
        data class Retry(val retryProcessType: ProcessType, val retryProcessId: String) : Action
        data class Forgot(val processType: ProcessType, val processId: String) : Action
        data object ShowHelp : Action
        data object RestartProcess : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
        data object Expired : Action
        data class Resent(val nextResendFrom: OffsetDateTime) : Action
        data class NextStep(val process: Process) : Action
        data class PhoneConfirmFailure(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
        data class ShowNextStep(val process: Process) : Effect
        data object ResetProcess : Effect
        data object ShowHelp : Effect
    }
}
