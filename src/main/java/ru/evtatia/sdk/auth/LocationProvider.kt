/*
 * Keeps one process-wide location setup: a header manager built on first request and then shared,
 * plus a location service registered at runtime.
 */
package ru.evtatia.sdk.auth

import ru.evtatia.sdk.auth.location.LocationHeaderManager
import ru.evtatia.sdk.auth.location.LocationHeaderManagerImpl

object LocationProvider {

    private val headerManager: LocationHeaderManager by lazy {
        LocationHeaderManagerImpl()
    }

    /**
     * Stays null until initLocationService runs; a later call replaces the earlier service.
     */
    var locationService: LocationService? = null
        private set

    fun initLocationService(service: LocationService) {
        this.locationService = service
    }

    fun provideLocationHeaderManager(): LocationHeaderManager = headerManager

}
