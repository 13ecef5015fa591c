package ru.evtatia.sdk.auth.acceptTerms.impl

import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms
import ru.evtatia.sdk.auth.api.ProcessType

/** Accepts the terms for the process; the answer is EnrollmentSuccess or Fail. */
internal interface AcceptTermsInteractor {
    suspend fun acceptTerms(processId: String): AcceptTerms.Action
}

/** Receives the terms screen's events with the type of process they belong to. */
internal fun interface AcceptTermsAnalyticsLogger {
    fun onEvent(name: String, processType: ProcessType)
}
