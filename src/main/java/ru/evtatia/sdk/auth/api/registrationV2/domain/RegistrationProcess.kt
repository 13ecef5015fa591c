package ru.evtatia.sdk.auth.api.registrationV2.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError

/** Making a new account; its Require2fa steps are confirmed in the two-factor activity. */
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

    /** authProcessId names the two-factor session that confirms the phone. */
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

    @Serializable @SerialName("registration.failure")
    data class Failure(
        override val processId: String,
        override val expireAt: WrappedOffsetDateTime,
        val error: ProcessError,
    ) : RegistrationProcess
}
