package ru.evtatia.sdk.auth.api.enrollment

import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsErrorResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsResponse
import ru.evtatia.sdk.auth.api.enrollment.method.EnrollmentAcceptTermsSuccessResponse
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.login.step
import ru.evtatia.sdk.auth.api.processBody
import ru.evtatia.sdk.auth.api.processError

/** The enrollment process's requests; each fails with a Failure only. */
interface EnrollmentRepository {
    suspend fun start(): Result<EnrollmentProcess>

    suspend fun acceptTerms(processId: String): Result<EnrollmentAcceptTermsResponse>

    /** Signs in to the account of login among those of the confirmed phone. */
    suspend fun selectAccount(processId: String, login: String): Result<EnrollmentProcess>

    /** Goes on with a new account instead of those of the confirmed phone. */
    suspend fun createAccount(processId: String): Result<EnrollmentProcess>
}

internal class EnrollmentRepositoryImpl(private val client: ApiClient) : EnrollmentRepository {

    override suspend fun start() = client.start<EnrollmentProcess>(ProcessType.ENROLLMENT)

    override suspend fun acceptTerms(processId: String) = client.call("/enrollment/terms", processBody(processId)) {
        it.processError()?.let(::EnrollmentAcceptTermsErrorResponse) ?: EnrollmentAcceptTermsSuccessResponse(it.field("process"))
    }

    override suspend fun selectAccount(processId: String, login: String) =
        client.step<EnrollmentProcess>("/enrollment/account", processBody(processId, buildJsonObject { put("login", login) }))

    override suspend fun createAccount(processId: String) = client.step<EnrollmentProcess>("/enrollment/newAccount", processBody(processId))
}
