package ru.evtatia.sdk.two_fa.emailConfirm.impl

import ru.evtatia.sdk.two_fa.analytics.AnalyticsEvent
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.analytics.CodeAnalyticsLogger
import ru.evtatia.sdk.two_fa.api.CodeInteractor
import ru.evtatia.sdk.two_fa.api.TwoFaApi
import ru.evtatia.sdk.two_fa.domain.SessionType

class EmailConfirmInteractor(api: TwoFaApi) : CodeInteractor(api, SessionType.EMAIL)

class EmailConfirmAnalyticsLogger(logger: AnalyticsLogger) :
    CodeAnalyticsLogger(logger, AnalyticsEvent.EnterEmailCode, AnalyticsEvent.ResendEmailCode)
