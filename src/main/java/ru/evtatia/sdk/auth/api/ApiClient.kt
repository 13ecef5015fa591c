package ru.evtatia.sdk.auth.api

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.LocationProvider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.model.toFailure

/** The JSON of the sign-in API; routes carry their arguments in it too. */
val apiJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

/**
 * Talks JSON to Config.apiHost: GET without a body, POST with one. Every answer is a JSON object;
 * a process error comes as {"error": {"type": ...}}.
 */
internal class ApiClient(private val config: Config) {

    /** The answer to path, read by read; a failure other than a Failure becomes a TechnicalFailure. */
    suspend fun <T> call(path: String, body: JsonObject?, read: (JsonObject) -> T): Result<T> =
        withContext(Dispatchers.IO) {
            runCatching { read(send(path, body)) }.recoverCatching { throw it as? Failure ?: TechnicalFailure() }
        }

    /** Starts a process of type; T is the family its steps belong to. */
    suspend inline fun <reified T : Any> start(type: ProcessType): Result<T> =
        call("/process/start", buildJsonObject { put("type", type.name.lowercase()) }) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>("process")
        }

    private fun send(path: String, body: JsonObject?): JsonObject {
        val connection = URL(config.apiHost.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Accept", "application/json")
        config.accessToken?.takeIf { it.isNotEmpty() }?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        LocationProvider.provideLocationHeaderManager().header()?.let { connection.setRequestProperty(it.first, it.second) }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return stream.bufferedReader().use { apiJson.parseToJsonElement(it.readText()).jsonObject }
    }
}

/** The process error the answer names, or null. */
internal fun JsonObject.processError(): ProcessError? =
    (this["error"] as? JsonObject)?.let { apiJson.decodeFromJsonElement(ProcessError.serializer(), it) }

internal inline fun <reified T> JsonObject.field(name: String): T = apiJson.decodeFromJsonElement(getValue(name))

/** A request about processId, with the fields of request. */
internal fun processBody(processId: String, request: JsonElement? = null) =
    JsonObject((request as? JsonObject).orEmpty() + ("processId" to JsonPrimitive(processId)))
