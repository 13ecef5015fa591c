package ru.evtatia.sdk.auth.api.login

import kotlinx.serialization.json.encodeToJsonElement
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.apiJson
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierErrorResponse
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierRequest
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierResponse
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierSuccessResponse
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.processBody
import ru.evtatia.sdk.auth.api.processError

/** The login process's requests; each fails with a Failure only. */
interface LoginRepository {
    suspend fun start(): Result<LoginProcess>

    suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest): Result<LoginEnterIdentifierResponse>
}

internal class LoginRepositoryImpl(private val client: ApiClient) : LoginRepository {

    override suspend fun start() = client.start<LoginProcess>(ProcessType.LOGIN)

    override suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest) =
        client.call("/login/identifier", processBody(processId, apiJson.encodeToJsonElement(request))) {
            it.processError()?.let(::LoginEnterIdentifierErrorResponse) ?: LoginEnterIdentifierSuccessResponse(it.field("process"))
        }
}
