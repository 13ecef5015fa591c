/*
 * Reads the server's current time from /time by unwrapping the "time" field. getOrThrow turns a
 * failed call into a thrown exception, which EmailEnterBusinessLogic catches with runCatching.
 */
package ru.evtatia.sdk.auth.api.serverTime

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

interface ServerTimeRepository {
    suspend fun getCurrentDateTime(): OffsetDateTime
}

internal class ServerTimeRepositoryImpl(private val client: ApiClient) : ServerTimeRepository {
    override suspend fun getCurrentDateTime(): OffsetDateTime =
        client.call("/time", null) { it.field<WrappedOffsetDateTime>("time").value }.getOrThrow()
}
