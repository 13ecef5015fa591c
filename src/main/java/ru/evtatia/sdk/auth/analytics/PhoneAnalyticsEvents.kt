package ru.evtatia.sdk.auth.analytics

import ru.evtatia.sdk.auth.api.ProcessType

/** The phone-code screen was shown, e.g. "loginConfirmPhoneScreen". */
data class ConfirmPhoneScreenShown(val processType: ProcessType) :
    AuthAnalyticsEvent(processType.name.lowercase() + "ConfirmPhoneScreen")
