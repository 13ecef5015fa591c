package ru.evtatia.sdk.auth.api.di.auth

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTermsInteractorImpl
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTermsViewModelFactory
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmInteractorImpl
import ru.evtatia.sdk.auth.email.confirm.impl.EmailConfirmViewModelFactory
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterInteractorImpl
import ru.evtatia.sdk.auth.email.enter.impl.EmailEnterViewModelFactory
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateInteractorImpl
import ru.evtatia.sdk.auth.password.create.impl.PasswordCreateViewModelFactory

/** The factories of the e-mail, new password and terms steps, over this component's repositories. */
internal val AuthEntryActivityComponent.emailEnterViewModelFactory
    get() = EmailEnterViewModelFactory(EmailEnterInteractorImpl(registrationRepository, serverTimeRepository), null)

internal fun AuthEntryActivityComponent.emailConfirmViewModelFactory(nextResendFrom: OffsetDateTime) =
    EmailConfirmViewModelFactory(EmailConfirmInteractorImpl(loginRepository, serverTimeRepository), nextResendFrom)

internal val AuthEntryActivityComponent.passwordCreateViewModelFactory
    get() = PasswordCreateViewModelFactory(
        PasswordCreateInteractorImpl(enrollmentRepository, registrationRepository, serverTimeRepository),
    )

internal val AuthEntryActivityComponent.acceptTermsViewModelFactory
    get() = AcceptTermsViewModelFactory(AcceptTermsInteractorImpl(enrollmentRepository), null)
