/*
 * Models the registration process states decoded from the server, nested inside one sealed
 * interface. Unlike the login and enrollment states, it does not extend Process and declares
 * processId and expireAt itself. For that reason, EmailEnter needs a separate effect for
 * registration steps. The @SerialName values select the nested class during decoding.
 */
package ru.evtatia.sdk.auth.api.registrationV2.domain

import kotlinx.serialization.*
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.*

@Serializable
sealed interface RegistrationProcess {
    val processId: String
    val expireAt: WrappedOffsetDateTime

    @Serializable @SerialName("registration.enterPhone")
    data class EnterPhone(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val countryCallingCodes: List<CountryCallingCode>,
    ) : RegistrationProcess

    @Serializable @SerialName("registration.enterEmail")
    data class EnterEmail(override val processId: String, override val expireAt: WrappedOffsetDateTime) : RegistrationProcess

    // Both 2FA states carry authProcessId beside processId, so a second process id reaches whoever
    // handles this step.
    @Serializable @SerialName("registration.require2faPhone")
    data class Require2faPhone(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val authProcessId: String,
    ) : RegistrationProcess

    @Serializable @SerialName("registration.require2faEmail")
    data class Require2faEmail(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val authProcessId: String,
    ) : RegistrationProcess

    @Serializable @SerialName("registration.createPassword")
    data class CreatePassword(override val processId: String, override val expireAt: WrappedOffsetDateTime) : RegistrationProcess

    @Serializable @SerialName("registration.success")
    data class Success(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val accessToken: String,
        val applicationInfo: ApplicationInfo? = null,
    ) : RegistrationProcess

    // Inside this interface the nested Failure name shadows the imported Failure exception type,
    // so refer to that type by its full name here.
    @Serializable @SerialName("registration.failure")
    data class Failure(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val error: ProcessError,
    ) : RegistrationProcess
}
