/*
 * Models each state of an enrollment process as decoded from the server, with one subclass per
 * step. Every subclass carries the processId and expireAt that Process requires. Each @SerialName
 * value is the discriminator kotlinx.serialization uses to pick the subclass, so it must match the
 * server's type string exactly.
 */
package ru.evtatia.sdk.auth.api.enrollment.model

import kotlinx.serialization.*
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.*

@Serializable
sealed interface EnrollmentProcess : Process

@Serializable @SerialName("enrollment.enterPhone")
data class EnrollmentProcessEnterPhone(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val countryCallingCodes: List<CountryCallingCode>,
) : EnrollmentProcess

@Serializable @SerialName("enrollment.confirmPhone")
data class EnrollmentProcessConfirmPhone(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val phone: String,
    val secretLength: Int,
    val nextResendFrom: WrappedOffsetDateTime,
) : EnrollmentProcess

@Serializable @SerialName("enrollment.selectAccount")
data class EnrollmentProcessSelectAccount(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val accounts: List<Account>,
) : EnrollmentProcess

@Serializable @SerialName("enrollment.createPassword")
data class EnrollmentProcessCreatePassword(override val processId: String, override val expireAt: WrappedOffsetDateTime) : EnrollmentProcess

@Serializable @SerialName("enrollment.acceptTerms")
data class EnrollmentProcessAcceptTerms(override val processId: String, override val expireAt: WrappedOffsetDateTime) : EnrollmentProcess

/**
 * applicationInfo defaults to null, so a reply without that field still decodes.
 */
@Serializable @SerialName("enrollment.success")
data class EnrollmentProcessSuccess(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val accessToken: String,
    val applicationInfo: ApplicationInfo? = null,
) : EnrollmentProcess

@Serializable @SerialName("enrollment.failure")
data class EnrollmentProcessFailure(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val error: ProcessError,
) : EnrollmentProcess
