package ru.evtatia.sdk.auth.phone.confirm.impl

import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.analytics.ConfirmPhoneScreenShown
import ru.evtatia.sdk.auth.api.ProcessType

/** Tells the host's logger that the code screen was shown. */
internal class PhoneConfirmAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun onScreenShown(processType: ProcessType) = logger.onNewEvent(ConfirmPhoneScreenShown(processType))
}
