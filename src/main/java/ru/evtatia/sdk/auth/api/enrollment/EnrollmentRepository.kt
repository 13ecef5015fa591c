package ru.evtatia.sdk.auth.api.enrollment

import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsErrorResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsSuccessResponse
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.processBody
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.registrationV2.fields
import ru.evtatia.sdk.auth.api.registrationV2.process

/** The enrollment process's requests; each fails with a Failure only. */
interface EnrollmentRepository {
    suspend fun start(): Result<EnrollmentProcess>

    suspend fun acceptTerms(processId: String): Result<EnrollmentAcceptTermsResponse>

    suspend fun createPassword(processId: String, password: String): Result<EnrollmentProcess>
}

internal class EnrollmentRepositoryImpl(private val client: ApiClient) : EnrollmentRepository {

    override suspend fun start() = client.start<EnrollmentProcess>(ProcessType.ENROLLMENT)

    override suspend fun acceptTerms(processId: String) = client.call("/enrollment/terms", processBody(processId)) {
        it.processError()?.let(::EnrollmentAcceptTermsErrorResponse) ?: EnrollmentAcceptTermsSuccessResponse(it.field("process"))
    }

    override suspend fun createPassword(processId: String, password: String) =
        client.call("/enrollment/password", processBody(processId, fields("password" to password))) { it.process<EnrollmentProcess>() }
}
