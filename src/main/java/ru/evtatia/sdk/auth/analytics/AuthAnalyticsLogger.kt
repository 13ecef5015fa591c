package ru.evtatia.sdk.auth.analytics

/** The host's receiver of the sign-in screens' events. */
fun interface AuthAnalyticsLogger {
    fun onNewEvent(event: AuthAnalyticsEvent)
}
