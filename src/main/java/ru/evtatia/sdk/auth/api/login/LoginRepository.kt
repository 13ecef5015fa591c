/*
 * Drives the login process over the API: each method posts one step for a process id and decodes
 * the server's reply, mostly as the next LoginProcess. enterIdentifier returns a success or error
 * response instead of a process. createAccount moves into registration by decoding a
 * RegistrationProcess, and resendEmailCode narrows its reply to the email-confirmation state.
 */
package ru.evtatia.sdk.auth.api.login

import kotlinx.serialization.json.encodeToJsonElement
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.login.method.*
import ru.evtatia.sdk.auth.api.login.model.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

interface LoginRepository {
    suspend fun start(): Result<LoginProcess>

    suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest): Result<LoginEnterIdentifierResponse>

    suspend fun confirmPhone(processId: String, code: String): Result<LoginProcess>

    suspend fun resendPhoneCode(processId: String): Result<LoginProcess>

    suspend fun forgotPhone(processId: String): Result<LoginProcess>

    suspend fun selectAccount(processId: String, login: String): Result<LoginProcess>

    suspend fun enterPassword(processId: String, password: String): Result<LoginProcess>

    suspend fun recoverPassword(processId: String): Result<LoginProcess>

    suspend fun createAccount(processId: String): Result<RegistrationProcess>

    suspend fun confirmEmail(processId: String, code: String): Result<LoginProcess>

    suspend fun resendEmailCode(processId: String): Result<LoginProcessConfirmEmail>
}

/**
 * All paths sit under /login, and each step sends the process id plus at most one named field,
 * such as "password" for enterPassword.
 */
internal class LoginRepositoryImpl(private val client: ApiClient) : LoginRepository {

    override suspend fun start() = client.start<LoginProcess>(ProcessType.LOGIN)

    /**
     * The request is first encoded with apiJson into a JSON element, which processBody combines
     * with the process id. A non-null processError() in the reply becomes
     * LoginEnterIdentifierErrorResponse; anything else decodes the "process" field.
     */
    override suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest) =
        client.call("/login/identifier", processBody(processId, apiJson.encodeToJsonElement(request))) {
            it.processError()?.let(::LoginEnterIdentifierErrorResponse) ?: LoginEnterIdentifierSuccessResponse(it.field("process"))
        }

    override suspend fun confirmPhone(processId: String, code: String) =
        client.step<LoginProcess>("/login/phone/confirm", processId, "code" to code)

    override suspend fun resendPhoneCode(processId: String) = client.step<LoginProcess>("/login/phone/resend", processId)

    override suspend fun forgotPhone(processId: String) = client.step<LoginProcess>("/login/phone/forgot", processId)

    override suspend fun selectAccount(processId: String, login: String) = client.step<LoginProcess>("/login/account", processId, "login" to login)

    override suspend fun enterPassword(processId: String, password: String) =
        client.step<LoginProcess>("/login/password", processId, "password" to password)

    override suspend fun recoverPassword(processId: String) = client.step<LoginProcess>("/login/recovery", processId)

    /**
     * Decoded as RegistrationProcess rather than LoginProcess, so the reply continues in the
     * registration flow.
     */
    override suspend fun createAccount(processId: String) = client.step<RegistrationProcess>("/login/newAccount", processId)

    override suspend fun confirmEmail(processId: String, code: String) =
        client.step<LoginProcess>("/login/email/confirm", processId, "code" to code)

    /**
     * The reply is cast to LoginProcessConfirmEmail so that callers such as
     * EmailConfirmInteractorImpl can read its nextResendFrom.
     */
    override suspend fun resendEmailCode(processId: String) =
        client.step<LoginProcess>("/login/email/resend", processId).map { it as LoginProcessConfirmEmail }
}

