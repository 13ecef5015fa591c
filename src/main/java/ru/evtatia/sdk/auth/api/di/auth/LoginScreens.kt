/*
 * Factories for the login screens' view models. Each gets an interactor over the component's
 * repositories and a screen logger wrapping analyticsLogger, or null when none is set. The logger
 * is read when the factory is made, so it must be assigned before.
 */
package ru.evtatia.sdk.auth.api.di.auth

import ru.evtatia.sdk.auth.login.impl.*
import ru.evtatia.sdk.auth.password.enter.impl.*
import ru.evtatia.sdk.auth.select.impl.*

fun AuthEntryActivityComponent.loginEnterViewModelFactory() = LoginEnterViewModelFactory(
    LoginEnterInteractorImpl(loginRepository, serverTimeRepository),
    analyticsLogger?.let(::LoginEnterAnalyticsLogger),
)

fun AuthEntryActivityComponent.selectAccountViewModelFactory() = SelectAccountViewModelFactory(
    SelectAccountInteractorImpl(loginRepository, enrollmentRepository, serverTimeRepository),
    analyticsLogger?.let(::SelectAccountAnalyticsLogger),
)

fun AuthEntryActivityComponent.passwordEnterViewModelFactory(processId: String) = PasswordEnterViewModelFactory(
    PasswordEnterInteractorImpl(loginRepository, serverTimeRepository),
    analyticsLogger?.let(::PasswordEnterAnalyticsLogger),
    processId,
)
