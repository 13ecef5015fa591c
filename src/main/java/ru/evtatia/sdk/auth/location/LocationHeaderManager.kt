package ru.evtatia.sdk.auth.location

import ru.evtatia.sdk.auth.LocationProvider

/** Makes the request header that carries the device's location. */
interface LocationHeaderManager {
    /** The header's name and value, or null while the location is unknown. */
    fun header(): Pair<String, String>?
}

internal class LocationHeaderManagerImpl : LocationHeaderManager {
    override fun header(): Pair<String, String>? =
        LocationProvider.locationService?.getLocation()?.let { HEADER to "${it.latitude},${it.longitude}" }

    companion object {
        const val HEADER = "X-Location"
    }
}
