package ru.evtatia.sdk.auth.phone.enter.impl

import ru.evtatia.sdk.auth.analytics.AuthAnalyticsEvent
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger

/** Hands the two-factor screen's code events on to the host's logger. */
internal class PhoneEnterAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun onTwoFaEvent(event: AuthAnalyticsEvent) = logger.onNewEvent(event)
}
