package ru.evtatia.sdk.auth.api

import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import ru.evtatia.sdk.auth.api.model.ErrorProcessingRequest
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.toFailure

/** Posts fields about processId to path; the answer is the process's next step, an error its Failure. */
internal suspend inline fun <reified T : Any> ApiClient.step(
    path: String,
    processId: String,
    vararg fields: Pair<String, String>,
): Result<T> = call(path, processBody(processId, JsonObject(fields.associate { (k, v) -> k to JsonPrimitive(v) }))) {
    it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>("process")
}

/** Asks again after retryAfter ms while the server answers ErrorProcessingRequest, five times at most. */
suspend fun <T> retryWhileProcessing(request: suspend () -> Result<T>): Result<T> {
    repeat(4) {
        val result = request()
        val error = (result.exceptionOrNull() as? FeatureFailure)?.error as? ErrorProcessingRequest ?: return result
        delay(error.retryAfter?.toLong() ?: 0L)
    }
    return request()
}
