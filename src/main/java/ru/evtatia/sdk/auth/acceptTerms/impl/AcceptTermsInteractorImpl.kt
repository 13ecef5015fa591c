/*
 * Turns the repository's accept-terms call for a process into a screen action. While the server
 * answers with ErrorProcessingRequest, the call is repeated after the server-suggested wait, up to
 * a fixed number of attempts. The final result becomes EnrollmentSuccess with the returned
 * process, or Fail with a mapped failure.
 */
package ru.evtatia.sdk.auth.acceptTerms.impl

import kotlinx.coroutines.delay
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsErrorResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsSuccessResponse
import ru.evtatia.sdk.auth.api.model.ErrorProcessingRequest
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.model.toFailure

internal class AcceptTermsInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository
) : AcceptTermsInteractor {

    override suspend fun acceptTerms(
        processId: String
    ): AcceptTerms.Action {
        // Counts calls made so far. Trace with MAX_RETRY 5: the loop makes calls 2 through 5, then
        // 5 < 5 stops it. If call 5 still reports processing, that error falls through to the
        // toFailure branch below.
        var retryCount = 1
        var result = enrollmentRepository.acceptTerms(processId)

        // The server is still processing the request: wait the suggested time and ask again
        while ((result.getOrNull() as? EnrollmentAcceptTermsErrorResponse)
                ?.error is ErrorProcessingRequest && retryCount < MAX_RETRY
        ) {
            // delay takes milliseconds. A null retryAfter gives 0, so the next call is made at
            // once.
            delay(
                ((result.getOrNull() as? EnrollmentAcceptTermsErrorResponse)
                    ?.error as ErrorProcessingRequest).retryAfter?.toLong() ?: 0
            )
            retryCount++

            if (retryCount >= MAX_RETRY + 1) {
                return AcceptTerms.Action.Fail(TechnicalFailure())
            }

            result = enrollmentRepository.acceptTerms(processId)
        }

        return when (val exception = result.exceptionOrNull()) {
            null -> {
                // A successful result is taken to hold an EnrollmentAcceptTermsResponse. The when
                // below covers only its success and error subtypes.
                val response = result.getOrNull() as EnrollmentAcceptTermsResponse

                when (response) {
                    is EnrollmentAcceptTermsSuccessResponse -> {
                        AcceptTerms.Action.EnrollmentSuccess(response.process)
                    }

                    is EnrollmentAcceptTermsErrorResponse -> {
                        AcceptTerms.Action.Fail(
                            response.error.toFailure()
                        )
                    }
                }
            }

            else -> {
                // A failed repository result is expected to carry a Failure. Any other exception
                // type makes this cast throw.
                AcceptTerms.Action.Fail(exception as Failure)
            }
        }
    }

    companion object {
        /**
         * Caps the total number of repository calls, including the first one.
         */
        private const val MAX_RETRY: Int = 5
    }
}
