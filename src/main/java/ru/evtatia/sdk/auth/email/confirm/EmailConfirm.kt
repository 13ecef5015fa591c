package ru.evtatia.sdk.auth.email.confirm

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.model.Failure

object EmailConfirm {
    sealed interface State {
        /** nextResendFrom is when a new code may be asked for. */
        data class Content(val code: String = "", val progress: Boolean = false, val nextResendFrom: OffsetDateTime) : State
    }

    sealed interface Action {
        /** A complete code of a live process is checked at once. */
        data class CodeChanged(val code: String, val secretLength: Int, val processId: String, val expireAt: OffsetDateTime) : Action
        data class Resend(val processId: String) : Action
        data object RestartProcess : Action
        data object Expired : Action
        data class NextStep(val process: Process) : Action
        data class Resent(val nextResendFrom: OffsetDateTime) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
        data object ResetProcess : Effect
    }
}
