package ru.evtatia.sdk.auth.api.serverTime

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.field

/** The server's clock, which process expiry is measured by. */
interface ServerTimeRepository {
    /** Throws a Failure when the server can't be reached. */
    suspend fun getCurrentDateTime(): OffsetDateTime
}

internal class ServerTimeRepositoryImpl(private val client: ApiClient) : ServerTimeRepository {
    override suspend fun getCurrentDateTime(): OffsetDateTime =
        client.call("/time", null) { it.field<WrappedOffsetDateTime>("time").value }.getOrThrow()
}
