package ru.evtatia.sdk.auth.api.model

import kotlinx.serialization.Serializable

/** An account the user may sign in to, as the select-account and password steps show it. */
@Serializable
data class Account(val login: String, val name: String? = null, val phone: String? = null, val email: String? = null)

/** countryCode is the ISO code ("RU"), callingCode the prefix ("+7"), name the country's name. */
@Serializable
data class CountryCallingCode(val countryCode: String, val callingCode: String, val name: String)

/** The application the user signs in to. */
@Serializable
data class ApplicationInfo(val name: String)
