/*
 * step posts string fields together with processId and decodes "process". retryWhileProcessing
 * repeats a request while the server answers ErrorProcessingRequest.
 */
package ru.evtatia.sdk.auth.api

import kotlinx.coroutines.delay
import kotlinx.serialization.json.*
import ru.evtatia.sdk.auth.api.model.*

internal suspend inline fun <reified T : Any> ApiClient.step(
    path: String,
    processId: String,
    vararg fields: Pair<String, String>,
): Result<T> = call(path, processBody(processId, JsonObject(fields.associate { (k, v) -> k to JsonPrimitive(v) }))) {
    it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>("process")
}

suspend fun <T> retryWhileProcessing(request: suspend () -> Result<T>): Result<T> {
    // At most five calls: four here and a final one whose result is returned as is. Each wait is
    // retryAfter milliseconds, or none when it is null.
    repeat(4) {
        val result = request()
        val error = (result.exceptionOrNull() as? FeatureFailure)?.error as? ErrorProcessingRequest ?: return result
        delay(error.retryAfter?.toLong() ?: 0L)
    }
    return request()
}
