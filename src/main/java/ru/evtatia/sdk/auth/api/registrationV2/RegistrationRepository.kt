/*
 * Sends registration steps for an existing process id and decodes each reply as the next
 * RegistrationProcess. All five methods go through the private step helper, which prefixes the
 * path with /registration/. For example, enterPhone(id, p) sends "phone" to p on
 * /registration/phone.
 */
package ru.evtatia.sdk.auth.api.registrationV2

import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

interface RegistrationRepository {
    suspend fun enterPhone(processId: String, phone: String): Result<RegistrationProcess>

    suspend fun confirmPhone(processId: String): Result<RegistrationProcess>

    suspend fun enterEmail(processId: String, email: String): Result<RegistrationProcess>

    suspend fun confirmEmail(processId: String): Result<RegistrationProcess>

    suspend fun createPassword(processId: String, password: String): Result<RegistrationProcess>
}

internal class RegistrationRepositoryImpl(private val client: ApiClient) : RegistrationRepository {
    override suspend fun enterPhone(processId: String, phone: String) = step("phone", processId, "phone" to phone)

    override suspend fun confirmPhone(processId: String) = step("phone/confirm", processId)

    override suspend fun enterEmail(processId: String, email: String) = step("email", processId, "email" to email)

    override suspend fun confirmEmail(processId: String) = step("email/confirm", processId)

    override suspend fun createPassword(processId: String, password: String) = step("password", processId, "password" to password)

    /**
     * The vararg is spread into client.step, so confirmPhone and confirmEmail send only the
     * process id.
     */
    private suspend fun step(path: String, processId: String, vararg fields: Pair<String, String>) =
        client.step<RegistrationProcess>("/registration/$path", processId, *fields)
}
