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
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmEmail
import ru.evtatia.sdk.auth.api.processBody
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.step

/** The login process's requests; each fails with a Failure only. */
interface LoginRepository {
    suspend fun start(): Result<LoginProcess>

    suspend fun enterIdentifier(processId: String, request: LoginEnterIdentifierRequest): Result<LoginEnterIdentifierResponse>

    suspend fun confirmPhone(processId: String, code: String): Result<LoginProcess>

    suspend fun resendPhoneCode(processId: String): Result<LoginProcess>

    /** No access to the phone: the server names the step to go on with. */
    suspend fun forgotPhone(processId: String): Result<LoginProcess>

    suspend fun selectAccount(processId: String, login: String): Result<LoginProcess>

    suspend fun enterPassword(processId: String, password: String): Result<LoginProcess>

    suspend fun recoverPassword(processId: String): Result<LoginProcess>

    /** Turns the process into a registration. */
    suspend fun createAccount(processId: String): Result<RegistrationProcess>

    /** Checks the code sent to the e-mail of a login.confirmEmail step. */
    suspend fun confirmEmail(processId: String, code: String): Result<LoginProcess>

    /** Sends a new e-mail code; the step comes back with its next resend time. */
    suspend fun resendEmailCode(processId: String): Result<LoginProcessConfirmEmail>
}

internal class LoginRepositoryImpl(private val client: ApiClient) : LoginRepository {

    override suspend fun start() = client.start<LoginProcess>(ProcessType.LOGIN)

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

    override suspend fun createAccount(processId: String) = client.step<RegistrationProcess>("/login/newAccount", processId)

    override suspend fun confirmEmail(processId: String, code: String) =
        client.step<LoginProcess>("/login/email/confirm", processId, "code" to code)

    override suspend fun resendEmailCode(processId: String) =
        client.step<LoginProcess>("/login/email/resend", processId).map { it as LoginProcessConfirmEmail }
}

