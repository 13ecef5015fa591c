/*
 * Binds the shared code interactor and analytics logger to the phone call channel and its two
 * events.
 */
package ru.evtatia.sdk.two_fa.phoneCall.impl

import ru.evtatia.sdk.two_fa.analytics.*
import ru.evtatia.sdk.two_fa.api.*
import ru.evtatia.sdk.two_fa.domain.SessionType

class PhoneCallInteractor(api: TwoFaApi) : CodeInteractor(api, SessionType.PHONE_CALL)

class PhoneCallAnalyticsLogger(logger: AnalyticsLogger) :
    CodeAnalyticsLogger(logger, AnalyticsEvent.EnterCallCode, AnalyticsEvent.CallAgain)
