/*
 * Sends each enrollment step to its own endpoint and decodes the server's reply, so most calls
 * return the next EnrollmentProcess or a failed Result. EnrollmentRepositoryImpl forwards the
 * process id and at most one named field per step to ApiClient. Only acceptTerms takes a different
 * path: it reads the raw reply into a success or error response.
 */
package ru.evtatia.sdk.auth.api.enrollment

import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.enrollment.method.*
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess

interface EnrollmentRepository {
    suspend fun start(): Result<EnrollmentProcess>

    suspend fun acceptTerms(processId: String): Result<EnrollmentAcceptTermsResponse>

    suspend fun enterPhone(processId: String, phone: String): Result<EnrollmentProcess>

    suspend fun confirmPhone(processId: String, code: String): Result<EnrollmentProcess>

    suspend fun resendPhoneCode(processId: String): Result<EnrollmentProcess>

    suspend fun forgotPhone(processId: String): Result<EnrollmentProcess>

    suspend fun selectAccount(processId: String, login: String): Result<EnrollmentProcess>

    suspend fun createAccount(processId: String): Result<EnrollmentProcess>

    suspend fun createPassword(processId: String, password: String): Result<EnrollmentProcess>
}

/**
 * Each step is a call on the shared client with a path under /enrollment, the process id and an
 * optional named field. For example, confirmPhone(id, "1234") sends "code" to "1234" on
 * /enrollment/phone/confirm.
 */
internal class EnrollmentRepositoryImpl(private val client: ApiClient) : EnrollmentRepository {

    override suspend fun start() = client.start<EnrollmentProcess>(ProcessType.ENROLLMENT)

    /**
     * Uses call instead of step because the reply may hold a process error in place of a process.
     * A non-null processError() becomes EnrollmentAcceptTermsErrorResponse; otherwise the
     * "process" field is decoded as the success response.
     */
    override suspend fun acceptTerms(processId: String) = client.call("/enrollment/terms", processBody(processId)) {
        it.processError()?.let(::EnrollmentAcceptTermsErrorResponse) ?: EnrollmentAcceptTermsSuccessResponse(it.field("process"))
    }

    override suspend fun enterPhone(processId: String, phone: String) =
        client.step<EnrollmentProcess>("/enrollment/phone", processId, "phone" to phone)

    override suspend fun confirmPhone(processId: String, code: String) =
        client.step<EnrollmentProcess>("/enrollment/phone/confirm", processId, "code" to code)

    override suspend fun resendPhoneCode(processId: String) = client.step<EnrollmentProcess>("/enrollment/phone/resend", processId)

    override suspend fun forgotPhone(processId: String) = client.step<EnrollmentProcess>("/enrollment/phone/forgot", processId)

    override suspend fun selectAccount(processId: String, login: String) =
        client.step<EnrollmentProcess>("/enrollment/account", processId, "login" to login)

    override suspend fun createAccount(processId: String) = client.step<EnrollmentProcess>("/enrollment/newAccount", processId)

    override suspend fun createPassword(processId: String, password: String) =
        client.step<EnrollmentProcess>("/enrollment/password", processId, "password" to password)
}
