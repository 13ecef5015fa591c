package ru.evtatia.sdk.auth.api.registrationV2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.processBody
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.model.toFailure

/** The registration process's requests; each fails with a Failure only, a process error included. */
interface RegistrationRepository {
    suspend fun enterEmail(processId: String, email: String): Result<RegistrationProcess>

    /** The step after the e-mail was confirmed in the two-factor activity. */
    suspend fun confirmEmail(processId: String): Result<RegistrationProcess>

    suspend fun createPassword(processId: String, password: String): Result<RegistrationProcess>
}

internal class RegistrationRepositoryImpl(private val client: ApiClient) : RegistrationRepository {

    override suspend fun enterEmail(processId: String, email: String) =
        client.call("/registration/email", processBody(processId, buildJsonObject { put("email", email) })) { it.process<RegistrationProcess>() }

    override suspend fun confirmEmail(processId: String) =
        client.call("/registration/email/confirm", processBody(processId)) { it.process<RegistrationProcess>() }

    override suspend fun createPassword(processId: String, password: String) =
        client.call("/registration/password", processBody(processId, buildJsonObject { put("password", password) })) { it.process<RegistrationProcess>() }
}

/** The answer's "process", or its process error thrown as a Failure. */
internal inline fun <reified T> JsonObject.process(): T = processError()?.let { throw it.toFailure() } ?: field("process")
