/*
 * Binds the shared code interactor and analytics logger to the email channel and its two events.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.impl

import ru.evtatia.sdk.two_fa.analytics.*
import ru.evtatia.sdk.two_fa.api.*
import ru.evtatia.sdk.two_fa.domain.SessionType

class EmailConfirmInteractor(api: TwoFaApi) : CodeInteractor(api, SessionType.EMAIL)

class EmailConfirmAnalyticsLogger(logger: AnalyticsLogger) :
    CodeAnalyticsLogger(logger, AnalyticsEvent.EnterEmailCode, AnalyticsEvent.ResendEmailCode)
