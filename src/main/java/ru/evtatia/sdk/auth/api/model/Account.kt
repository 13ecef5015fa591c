/*
 * Serializable value types shared by process replies; only Account.login is required, and its
 * other fields decode as null when absent.
 */
package ru.evtatia.sdk.auth.api.model

import kotlinx.serialization.Serializable

@Serializable
data class Account(val login: String, val name: String? = null, val phone: String? = null, val email: String? = null)

@Serializable
data class CountryCallingCode(val countryCode: String, val callingCode: String, val name: String)

@Serializable
data class ApplicationInfo(val name: String)
