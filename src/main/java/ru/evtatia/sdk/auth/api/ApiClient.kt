/*
 * Sends JSON requests to the configured API host and decodes the answers. call runs send on the IO
 * dispatcher and hands the parsed object to a reader, and start opens a process. The helpers read
 * an "error" object, decode a named field and build process bodies. Errors that are not already a
 * Failure become TechnicalFailure.
 */
package ru.evtatia.sdk.auth.api

import java.net.*
import kotlinx.coroutines.*
import kotlinx.serialization.json.*
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.model.*

val apiJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

internal class ApiClient(private val config: Config) {

    suspend fun <T> call(path: String, body: JsonObject?, read: (JsonObject) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            // A Failure thrown by the reader is kept; anything else, such as an IOException or bad
            // JSON, becomes TechnicalFailure().
            runCatching { read(send(path, body)) }.recoverCatching { throw it as? Failure ?: TechnicalFailure() }
        }

    suspend inline fun <reified T : Any> start(type: ProcessType): Result<T> =
        call("/process/start", buildJsonObject { put("type", type.name.lowercase()) }) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>("process")
        }

    private fun send(path: String, body: JsonObject?): JsonObject {
        // Trimming keeps a host that ends in "/" from producing a double slash before the path.
        val connection = URL(config.apiHost.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Accept", "application/json")
        // A null or empty token sends no Authorization header.
        config.accessToken?.takeIf { it.isNotEmpty() }?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        LocationProvider.provideLocationHeaderManager().header()?.let { connection.setRequestProperty(it.first, it.second) }
        // Without a body the connection keeps its default GET method.
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Error statuses are still parsed so their "error" object can become a Failure; a reply
        // that is not a JSON object throws here.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().use { apiJson.parseToJsonElement(it.readText()).jsonObject }
    }
}

/**
 * Null when "error" is missing or is not an object.
 */
internal fun JsonObject.processError(): ProcessError? =
    (this["error"] as? JsonObject)?.let { apiJson.decodeFromJsonElement(ProcessError.serializer(), it) }

/**
 * getValue throws when the field is absent, which call turns into TechnicalFailure.
 */
internal inline fun <reified T> JsonObject.field(name: String): T = apiJson.decodeFromJsonElement(getValue(name))

/**
 * The request's fields plus processId; processId is added last, so it replaces any processId the
 * request carried.
 */
internal fun processBody(processId: String, request: JsonElement? = null) =
    JsonObject((request as? JsonObject).orEmpty() + ("processId" to JsonPrimitive(processId)))
