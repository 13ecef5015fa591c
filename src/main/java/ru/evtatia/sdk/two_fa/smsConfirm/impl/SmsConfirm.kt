package ru.evtatia.sdk.two_fa.smsConfirm.impl

import ru.evtatia.sdk.two_fa.analytics.AnalyticsEvent
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.analytics.CodeAnalyticsLogger
import ru.evtatia.sdk.two_fa.api.CodeInteractor
import ru.evtatia.sdk.two_fa.api.TwoFaApi
import ru.evtatia.sdk.two_fa.domain.SessionType

class SmsConfirmInteractor(api: TwoFaApi) : CodeInteractor(api, SessionType.SMS)

class SmsConfirmAnalyticsLogger(logger: AnalyticsLogger) :
    CodeAnalyticsLogger(logger, AnalyticsEvent.EnterSmsCode, AnalyticsEvent.ResendSmsCode)
