package ru.evtatia.sdk.auth.acceptTerms

import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.model.Failure

object AcceptTerms {
    sealed interface State {
        data object Content : State
        data object Progress : State
    }

    sealed interface Action {
        data class Accept(val processId: String) : Action
        data object RestartProcess : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
        data class EnrollmentSuccess(val process: EnrollmentProcess) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: EnrollmentProcess) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
        data object ResetProcess : Effect
    }
}
