/*
 * Models each state of a login process as decoded from the server, with one subclass per step,
 * each holding the processId and expireAt that Process requires. The @SerialName value selects the
 * subclass during decoding, so it must match the server's type string.
 */
package ru.evtatia.sdk.auth.api.login.model

import kotlinx.serialization.*
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.*

@Serializable
sealed interface LoginProcess : Process

@Serializable @SerialName("login.enterIdentifier")
data class LoginProcessEnterIdentifier(override val processId: String, override val expireAt: WrappedOffsetDateTime) : LoginProcess

@Serializable @SerialName("login.confirmPhone")
data class LoginProcessConfirmPhone(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val phone: String,
    val secretLength: Int,
    val nextResendFrom: WrappedOffsetDateTime,
) : LoginProcess

/**
 * After a resend, EmailConfirmInteractorImpl takes nextResendFrom from this state to restart the
 * countdown.
 */
@Serializable @SerialName("login.confirmEmail")
data class LoginProcessConfirmEmail(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val email: String,
    val secretLength: Int,
    val nextResendFrom: WrappedOffsetDateTime,
) : LoginProcess

/**
 * account is optional and decodes as null when the server omits it.
 */
@Serializable @SerialName("login.enterPassword")
data class LoginProcessEnterPassword(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val account: Account? = null,
) : LoginProcess

@Serializable @SerialName("login.selectAccount")
data class LoginProcessSelectAccount(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val accounts: List<Account>,
) : LoginProcess

/**
 * applicationInfo defaults to null, so replies without it still decode.
 */
@Serializable @SerialName("login.success")
data class LoginProcessSuccess(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val accessToken: String,
    val applicationInfo: ApplicationInfo? = null,
) : LoginProcess

/**
 * The error is a ProcessError, which ProcessError.toFailure can turn into a Failure.
 */
@Serializable @SerialName("login.failure")
data class LoginProcessFailure(
    override val processId: String,
    override val expireAt: WrappedOffsetDateTime,
    val error: ProcessError,
) : LoginProcess
