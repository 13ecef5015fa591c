/*
 * Fetches the allowed confirmation channels for a process.
 */
package ru.evtatia.sdk.two_fa.entryPoint.impl

import org.json.JSONObject
import ru.evtatia.sdk.two_fa.api.*
import ru.evtatia.sdk.two_fa.domain.SessionType

class EntryPointInteractor(private val api: TwoFaApi) {
    suspend fun getOptions(processId: String): List<SessionType> {
        val names = api.post("/2fa/options", JSONObject().put("processId", processId))
            .getJSONArray("options")
        // Names must match SessionType exactly; unknown ones become UNKNOWN_ENUM and are then
        // dropped. For ["SMS", "PUSH"] the result is [SMS], for ["PUSH"] UNSUPPORTED is thrown,
        // and an empty array returns an empty list.
        val all = List(names.length()) { i ->
            SessionType.entries.find { it.name == names.getString(i) } ?: SessionType.UNKNOWN_ENUM
        }
        val known = all.filter { it != SessionType.UNKNOWN_ENUM }
        if (known.isEmpty() && all.isNotEmpty()) throw TwoFaException(TwoFaException.UNSUPPORTED)
        return known
    }
}
