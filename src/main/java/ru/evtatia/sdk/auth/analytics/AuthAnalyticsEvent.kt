package ru.evtatia.sdk.auth.analytics

/** An analytics event of the sign-in screens; eventName is what the host's logger receives. */
sealed class AuthAnalyticsEvent(val eventName: String)

/** The user entered the code of a confirmation call; the two-factor screen sends the same name. */
data object RegistrationEnterCallCode : AuthAnalyticsEvent("twoFaEnterCallCode")

/** The user entered the code from an SMS; the two-factor screen sends the same name. */
data object RegistrationEnterSmsCode : AuthAnalyticsEvent("twoFaEnterSmsCode")

/** The host's receiver of the sign-in screens' events. */
fun interface AuthAnalyticsLogger {
    fun onNewEvent(event: AuthAnalyticsEvent)
}
