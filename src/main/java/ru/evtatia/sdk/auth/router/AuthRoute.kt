/*
 * Lists the destinations of the sign-in and account navigation graphs as serializable route
 * classes, each holding what its screen is opened with. Most step routes carry the process type
 * and the server's process id, so the screen can continue the same process. Four routes let the
 * caller set isAddedToBackStack through a constructor parameter: PhoneEnter, EmailEnter,
 * SelectAccount and PassportProfile. Every other route keeps the inherited true.
 */
package ru.evtatia.sdk.auth.router

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError

/** The screens of the sign-in and account flows, with what each is opened with. */
@Serializable
sealed class AuthRoute {
    /** False when the next screen replaces this one, so back skips it. */
    open val isAddedToBackStack: Boolean get() = true

    /**
     * A plain class with no fields rather than a data object, so two separately built AuthLoading
     * instances are not equal.
     */
    @Serializable
    class AuthLoading : AuthRoute()

    /**
     * The prefilled phone and country code default to null. ProcessMapper fills only the codes
     * list and expireAt.
     */
    @Serializable
    data class PhoneEnter(
        val processType: ProcessType,
        val processId: String,
        val countryCallingCodes: List<CountryCallingCode>,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledPhone: String? = null,
        val prefilledCountryCallingCode: CountryCallingCode? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute()

    /**
     * Both timestamps are required here, while the entry routes take expireAt as optional.
     * EmailConfirm mirrors this shape for e-mail.
     */
    @Serializable
    data class PhoneConfirm(
        val processType: ProcessType,
        val processId: String,
        val phone: String,
        val secretLength: Int,
        val nextResendFrom: WrappedOffsetDateTime,
        val expireAt: WrappedOffsetDateTime,
    ) : AuthRoute()

    @Serializable
    data class EmailEnter(
        val processType: ProcessType,
        val processId: String,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledEmail: String? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute()

    @Serializable
    data class EmailConfirm(
        val processType: ProcessType,
        val processId: String,
        val email: String,
        val secretLength: Int,
        val nextResendFrom: WrappedOffsetDateTime,
        val expireAt: WrappedOffsetDateTime,
    ) : AuthRoute()

    /**
     * ProcessMapper builds this route with passwordRecoverySuccess left at false.
     */
    @Serializable
    data class LoginEnter(
        val processType: ProcessType,
        val processId: String,
        val expireAt: WrappedOffsetDateTime,
        val passwordRecoverySuccess: Boolean = false,
    ) : AuthRoute()

    /**
     * account is optional. ProcessMapper passes the login step's account through.
     */
    @Serializable
    data class PasswordEnter(
        val processType: ProcessType,
        val processId: String,
        val expireAt: WrappedOffsetDateTime,
        val account: Account? = null,
    ) : AuthRoute()

    @Serializable
    data class PasswordCreate(
        val processType: ProcessType,
        val processId: String,
        val expireAt: WrappedOffsetDateTime? = null,
    ) : AuthRoute()

    /**
     * Carries only the process type. ProcessMapper builds it for a registration success when
     * accountFlow is set, in place of AuthFinishingSuccess.
     */
    @Serializable
    data class PasswordFinish(val processType: ProcessType) : AuthRoute()

    @Serializable
    data class SelectAccount(
        val processType: ProcessType,
        val processId: String,
        val accounts: List<Account>,
        val expireAt: WrappedOffsetDateTime? = null,
        val prefilledEmail: String? = null,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute()

    @Serializable
    data class AcceptTerms(val processType: ProcessType, val processId: String) : AuthRoute()

    /**
     * The access token travels in the route itself. ProcessMapper never fills
     * bindSocialAccountResult, so it stays null there.
     */
    @Serializable
    data class AuthFinishingSuccess(
        val processType: ProcessType,
        val accessToken: String,
        val applicationInfo: ApplicationInfo? = null,
        val bindSocialAccountResult: BindSocialAccountResult? = null,
    ) : AuthRoute()

    /**
     * AuthFinishingFailureContent reads this error back from the entry to choose the message and
     * whether support is offered.
     */
    @Serializable
    data class AuthFinishingFailure(val error: ProcessError) : AuthRoute()

    @Serializable
    data class ConfirmationHelp(val title: String, val description: String) : AuthRoute()

    /**
     * A data object with no arguments, so there is one shared instance.
     */
    @Serializable
    data object IdentificationInfo : AuthRoute()

    @Serializable
    data class OauthNotFound(val error: ProcessError) : AuthRoute()

    @Serializable
    data object OauthFailure : AuthRoute()

    /**
     * account may be null. passportProfileScreen falls back to it until its view model reaches
     * Content.
     */
    @Serializable
    data class PassportProfile(
        val account: UserAccount?,
        override val isAddedToBackStack: Boolean = true,
    ) : AuthRoute()

    /**
     * nicknameScreen starts its field from this name, or from an empty string when it is null.
     */
    @Serializable
    data class Nickname(val name: String? = null) : AuthRoute()
}
