package ru.evtatia.sdk.auth.analytics

import ru.evtatia.sdk.auth.api.ProcessType

data object LoginEntered : AuthAnalyticsEvent("loginEntered")

data class SelectAccountShown(val processType: ProcessType) : AuthAnalyticsEvent("selectAccountShown")

data object AccountSelected : AuthAnalyticsEvent("accountSelected")

data object NewAccountRequested : AuthAnalyticsEvent("newAccountRequested")

data class PasswordEnterShown(val processType: ProcessType) : AuthAnalyticsEvent("passwordEnterShown")

data object PasswordEntered : AuthAnalyticsEvent("passwordEntered")

data object PasswordRecoveryRequested : AuthAnalyticsEvent("passwordRecoveryRequested")
