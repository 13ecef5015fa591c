package ru.evtatia.sdk.auth.api.di.auth

import ru.evtatia.sdk.auth.login.impl.LoginEnterAnalyticsLogger
import ru.evtatia.sdk.auth.login.impl.LoginEnterInteractorImpl
import ru.evtatia.sdk.auth.login.impl.LoginEnterViewModelFactory
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterAnalyticsLogger
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterInteractorImpl
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterViewModelFactory
import ru.evtatia.sdk.auth.select.impl.SelectAccountAnalyticsLogger
import ru.evtatia.sdk.auth.select.impl.SelectAccountInteractorImpl
import ru.evtatia.sdk.auth.select.impl.SelectAccountViewModelFactory

/* The view-model factories of the login, select-account and password steps. */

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
