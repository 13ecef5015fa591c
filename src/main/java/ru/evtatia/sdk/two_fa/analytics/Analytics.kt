/*
 * Fixed analytics events for entering and resending codes on each channel. The host app implements
 * AnalyticsLogger to receive them, and a base class binds one entered/resent pair so each channel
 * logger only names its events.
 */
package ru.evtatia.sdk.two_fa.analytics

sealed class AnalyticsEvent(val eventName: String) {
    data object EnterSmsCode : AnalyticsEvent("twoFaEnterSmsCode")
    data object ResendSmsCode : AnalyticsEvent("twoFaResendSmsCode")
    data object EnterEmailCode : AnalyticsEvent("twoFaEnterEmailCode")
    data object ResendEmailCode : AnalyticsEvent("twoFaResendEmailCode")
    data object EnterCallCode : AnalyticsEvent("twoFaEnterCallCode")
    data object CallAgain : AnalyticsEvent("twoFaCallAgain")
}

interface AnalyticsLogger {
    fun onNewEvent(event: AnalyticsEvent)
}

open class CodeAnalyticsLogger(
    private val logger: AnalyticsLogger,
    private val entered: AnalyticsEvent,
    private val resent: AnalyticsEvent,
) {
    fun codeEntered() = logger.onNewEvent(entered)
    fun codeResent() = logger.onNewEvent(resent)
}
