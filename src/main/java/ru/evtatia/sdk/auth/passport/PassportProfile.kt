package ru.evtatia.sdk.auth.passport

import android.net.Uri
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** The account's profile: its data, their changes and the bound social accounts. */
internal interface PassportProfile {
    sealed interface State {
        data object Progress : State

        /** The account could not be loaded; the user may retry. */
        data class Error(val failure: Failure) : State

        /** binding is the social account process waiting for its provider's answer. */
        data class Content(
            val account: UserAccount,
            val accessToken: String,
            val binding: ConnectSocialAccountEnterOAuthCode? = null,
        ) : State
    }

    sealed interface Action {
        data class Init(val accessToken: String) : Action
        data class InitEmailProcess(val accessToken: String) : Action
        data class Loaded(val account: UserAccount, val accessToken: String, val process: RegistrationProcess?) : Action
        data class InitFailed(val failure: Failure) : Action
        data object FinishWithCancel : Action

        data object ChangeName : Action
        data object ChangeEmail : Action
        data object ChangePhone : Action
        data object ChangePassword : Action
        data object ConfirmChangeEmail : Action
        data object ConfirmChangePhone : Action
        data object ConfirmChangePassword : Action
        data class ChangeStarted(val process: RegistrationProcess) : Action
        data class Failed(val failure: Failure) : Action

        /** Another screen changed the account (the name) and gives it back. */
        data class AccountChanged(val account: UserAccount) : Action

        /** A change process ended; the e-mail and phone are loaded again. */
        data class Changed(val change: AccountChange) : Action
        data class ChangeDone(val account: UserAccount, val change: AccountChange) : Action

        data class OpenSocialAccountDialog(val provider: OauthServiceProvider) : Action
        data class StartBindingSocialAccount(val provider: OauthServiceProvider) : Action
        data class BindingStarted(val process: ConnectSocialAccountEnterOAuthCode) : Action
        data class HandleBindSberIdResponse(val returnUri: Uri, val redirectUri: String?) : Action
        data class HandleBindVkIdResponse(val token: String?, val uuid: String?, val redirectUri: String) : Action
        data class HandleBindEsiaResponse(val returnUri: Uri) : Action
        data class Bound(val account: UserAccount, val provider: OauthServiceProvider) : Action
        data class BindFailed(val failure: Failure) : Action
        data object CancelBinding : Action

        data class StartUnbindSocialAccount(val provider: OauthServiceProvider) : Action
        data class UnbindSocialAccount(val provider: OauthServiceProvider) : Action
        data class Unbound(val account: UserAccount, val provider: OauthServiceProvider) : Action
    }

    sealed interface Effect {
        data object Finish : Effect
        data class FinishWithCancel(val failure: Failure?) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data class ShowNextStep(val process: RegistrationProcess) : Effect
        data class ChangeName(val name: String?) : Effect
        data class ShowBindSuccessDialog(val provider: OauthServiceProvider) : Effect
        data class ShowBindErrorDialog(val failure: Failure) : Effect
        data class ShowChangeEmailSuccessDialog(val email: String, val userHadEmail: Boolean) : Effect
        data class ShowChangePhoneSuccessDialog(val phone: String) : Effect
        data object ShowChangeEmailConfirmDialog : Effect
        data object ShowChangePasswordConfirmDialog : Effect
        data object ShowChangePhoneConfirmDialog : Effect
        data class ShowSuccessMessage(val message: String) : Effect
        data class OpenSocialAccountService(val process: ConnectSocialAccountEnterOAuthCode) : Effect
        data class ShowUnbindSocialAccountDialog(val serviceProvider: OauthServiceProvider) : Effect
        data class ShowSocialAccountDialog(val serviceProvider: OauthServiceProvider) : Effect
    }
}
