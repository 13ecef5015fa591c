/*
 * Binds the shared code interactor and analytics logger to the SMS channel and its two events.
 */
package ru.evtatia.sdk.two_fa.smsConfirm.impl

import ru.evtatia.sdk.two_fa.analytics.*
import ru.evtatia.sdk.two_fa.api.*
import ru.evtatia.sdk.two_fa.domain.SessionType

class SmsConfirmInteractor(api: TwoFaApi) : CodeInteractor(api, SessionType.SMS)

class SmsConfirmAnalyticsLogger(logger: AnalyticsLogger) :
    CodeAnalyticsLogger(logger, AnalyticsEvent.EnterSmsCode, AnalyticsEvent.ResendSmsCode)
