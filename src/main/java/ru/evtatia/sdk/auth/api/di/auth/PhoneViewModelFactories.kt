/*
 * Builds view-model factories for the loading, phone-entry and phone-confirmation steps from the
 * repositories that AuthEntryActivityComponent holds, with each step's interactor wrapped around
 * those repositories. An analytics wrapper is created only when the component's analyticsLogger is
 * non-null; otherwise the factory receives null.
 */
package ru.evtatia.sdk.auth.api.di.auth

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.loading.impl.*
import ru.evtatia.sdk.auth.phone.confirm.impl.*
import ru.evtatia.sdk.auth.phone.enter.impl.*

internal fun AuthEntryActivityComponent.authLoadingViewModelFactory(config: Config) =
    AuthLoadingViewModelFactory(AuthLoadingInteractorImpl(loginRepository, enrollmentRepository), config)

internal fun AuthEntryActivityComponent.phoneEnterViewModelFactory() = PhoneEnterViewModelFactory(
    PhoneEnterInteractorImpl(enrollmentRepository, registrationRepository, serverTimeRepository),
    analyticsLogger?.let(::PhoneEnterAnalyticsLogger),
)

internal fun AuthEntryActivityComponent.phoneConfirmViewModelFactory() = PhoneConfirmViewModelFactory(
    PhoneConfirmInteractorImpl(loginRepository, enrollmentRepository, serverTimeRepository),
    analyticsLogger?.let(::PhoneConfirmAnalyticsLogger),
)
