package ru.evtatia.sdk.auth.api.di.account

/** The account screens share the sign-in screens' repositories and factories. */
typealias AccountEntryActivityComponent = ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
