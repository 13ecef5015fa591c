/*
 * Splits the accept-terms reply into two cases: the next EnrollmentProcess on success, or the
 * ProcessError the server returned.
 */
package ru.evtatia.sdk.auth.api.enrollment.method

import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.model.ProcessError

sealed interface EnrollmentAcceptTermsResponse

data class EnrollmentAcceptTermsSuccessResponse(val process: EnrollmentProcess) : EnrollmentAcceptTermsResponse

data class EnrollmentAcceptTermsErrorResponse(val error: ProcessError) : EnrollmentAcceptTermsResponse
