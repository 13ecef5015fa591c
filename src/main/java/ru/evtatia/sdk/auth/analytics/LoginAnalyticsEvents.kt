/*
 * Analytics events of the login steps. All but LoginStepShown send a fixed name; that one joins
 * the lowercased process type, the screen and "Screen", so "Select" under ENROLLMENT gives
 * "enrollmentSelectScreen".
 */
package ru.evtatia.sdk.auth.analytics

import ru.evtatia.sdk.auth.api.ProcessType

data object LoginEntered : AuthAnalyticsEvent("loginEntered")

/** A screen of the login steps was shown, e.g. "loginPasswordEnterScreen". */
data class LoginStepShown(val screen: String, val processType: ProcessType) :
    AuthAnalyticsEvent(processType.name.lowercase() + screen + "Screen")

data object AccountSelected : AuthAnalyticsEvent("accountSelected")

data object NewAccountRequested : AuthAnalyticsEvent("newAccountRequested")

data object PasswordEntered : AuthAnalyticsEvent("passwordEntered")

data object PasswordRecoveryRequested : AuthAnalyticsEvent("passwordRecoveryRequested")
