package ru.evtatia.sdk.auth

import android.location.Location

/** The host's location service, set through LocationProvider.initLocationService. */
fun interface LocationService {
    /** The device's last known location, or null. */
    fun getLocation(): Location?
}
