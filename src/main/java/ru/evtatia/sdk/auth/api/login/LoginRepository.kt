package ru.evtatia.sdk.auth.api.login

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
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
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** The login process's requests; each fails with a Failure only. */
interface LoginRepository {
    suspend fun start(): Result<LoginProcess>

    suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest): Result<LoginEnterIdentifierResponse>

    /** Goes on with the account of login among those the select step offered. */
    suspend fun selectAccount(processId: String, login: String): Result<LoginProcess>

    suspend fun enterPassword(processId: String, password: String): Result<LoginProcess>

    /** Sends a recovery code to the e-mail of the account at the password step. */
    suspend fun recoverPassword(processId: String): Result<LoginProcess>

    /** Turns the process into the registration of a new account; email is the one already known, if any. */
    suspend fun createAccount(processId: String, email: String?): Result<RegistrationProcess>
}

internal class LoginRepositoryImpl(private val client: ApiClient) : LoginRepository {

    override suspend fun start() = client.start<LoginProcess>(ProcessType.LOGIN)

    override suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest) =
        client.call("/login/identifier", processBody(processId, apiJson.encodeToJsonElement(request))) {
            it.processError()?.let(::LoginEnterIdentifierErrorResponse) ?: LoginEnterIdentifierSuccessResponse(it.field("process"))
        }

    override suspend fun selectAccount(processId: String, login: String) =
        client.step<LoginProcess>("/login/account", processBody(processId, buildJsonObject { put("login", login) }))

    override suspend fun enterPassword(processId: String, password: String) =
        client.step<LoginProcess>("/login/password", processBody(processId, buildJsonObject { put("password", password) }))

    override suspend fun recoverPassword(processId: String) = client.step<LoginProcess>("/login/recovery", processBody(processId))

    override suspend fun createAccount(processId: String, email: String?) =
        client.step<RegistrationProcess>("/login/newAccount", processBody(processId, buildJsonObject { put("email", email) }))
}

/** The process of the answer; a process error fails as its Failure. */
internal suspend inline fun <reified T> ApiClient.step(path: String, body: JsonObject): Result<T> =
    call(path, body) { it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>("process") }
