package ru.evtatia.sdk.auth.api.registrationV2

import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.step

/** The registration process's requests; each fails with a Failure only. */
interface RegistrationRepository {
    suspend fun enterPhone(processId: String, phone: String): Result<RegistrationProcess>

    /** Goes on once the two-factor activity has confirmed the phone. */
    suspend fun confirmPhone(processId: String): Result<RegistrationProcess>
}

internal class RegistrationRepositoryImpl(private val client: ApiClient) : RegistrationRepository {
    override suspend fun enterPhone(processId: String, phone: String) =
        client.step<RegistrationProcess>("/registration/phone", processId, "phone" to phone)

    override suspend fun confirmPhone(processId: String) =
        client.step<RegistrationProcess>("/registration/phone/confirm", processId)
}
