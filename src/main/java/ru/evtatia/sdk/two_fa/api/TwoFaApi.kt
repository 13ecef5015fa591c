/*
 * A small JSON-over-HTTP client for the two-factor backend. Every failure surfaces as
 * TwoFaException with a string code, and CodeInteractor builds the send and check calls on top of
 * it.
 */
package ru.evtatia.sdk.two_fa.api

import java.net.*
import kotlinx.coroutines.*
import org.json.JSONObject
import ru.evtatia.sdk.two_fa.domain.SessionType

class TwoFaException(val code: String) : Exception(code) {
    companion object {
        const val WRONG_CODE = "wrongCode"
        const val TOO_MANY = "tooManyAttempts"
        const val UNSUPPORTED = "unsupported"
    }
}

class TwoFaApi(private val hostUrl: String, private val accessToken: String?) {
    /**
     * The blocking request runs on the IO dispatcher.
     */
    suspend fun post(path: String, body: JSONObject): JSONObject =
        withContext(Dispatchers.Main) { withContext(Dispatchers.IO) { request(path, body) } }

    private fun request(path: String, body: JSONObject): JSONObject {
        return try {
            // Trailing slashes of the host are dropped before the path is added, so "host/" plus
            // "/2fa/send" gives "host/2fa/send".
            val connection = URL(hostUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // No Authorization header is sent when the token is null.
            accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // A 2xx body is returned as parsed JSON. For other codes the error body's "error"
            // field, or "technicalError" when it is absent, becomes the exception code.
            val ok = connection.responseCode in 200..299
            val stream = if (ok) connection.inputStream else connection.errorStream
            val answer = JSONObject(stream.bufferedReader().use { it.readText() })
            if (!ok) throw TwoFaException(answer.optString("error", "technicalError"))
            answer
        } catch (e: Exception) {
            // Anything else, such as an I/O error, a non-JSON body or a null error stream, is
            // reported as code "network".
            throw e as? TwoFaException ?: TwoFaException("network")
        }
    }
}

open class CodeInteractor(private val api: TwoFaApi, private val type: SessionType) {
    /**
     * Success means no exception was thrown; the response body is ignored.
     */
    suspend fun sendCode(processId: String) {
        api.post("/2fa/send", JSONObject().put("processId", processId).put("type", type.name))
    }

    suspend fun confirm(processId: String, code: String) {
        api.post("/2fa/check", JSONObject().put("processId", processId).put("type", type.name).put("code", code))
    }
}
