/*
 * Declares the profile screen's state machine: the states it renders, the actions that drive it
 * and the one-off effects it asks the screen to carry out. Actions come from the user and also
 * from finished requests, which return their outcome as the next action. Only State is kept
 * between actions. Effects name dialogs, sheets, navigation and the end of the profile. Content
 * holds the access token that later requests use, and its binding stays set from a binding's start
 * until an answer, a failure or a cancel clears it.
 */
package ru.evtatia.sdk.auth.passport

import android.net.Uri
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode as Binding
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider as Provider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** The account's profile: its data, their changes and the bound social accounts. */
internal interface PassportProfile {
    /**
     * Progress while the account loads, Error for a load failure that may be retried, and Content
     * once the account is known.
     */
    sealed interface State {
        data object Progress : State
        data class Error(val failure: Failure) : State

        /** binding: the social account process waiting for its provider's answer. */
        data class Content(val account: UserAccount, val accessToken: String, val binding: Binding? = null) : State
    }

    sealed interface Action {
        data class Init(val accessToken: String) : Action
        data class InitEmailProcess(val accessToken: String) : Action
        /**
         * process is set only when the load also started an e-mail change; that process is then
         * shown as the next step.
         */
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

        /** An e-mail or phone change process ended on another screen. */
        data class Changed(val change: AccountChange) : Action

        /** The account as the server keeps it now, and what to tell of it. */
        data class Updated(val account: UserAccount, val effect: Effect?) : Action
        /**
         * Carries the effect of a finished request; handling it also clears any binding under way.
         */
        data class Show(val effect: Effect) : Action
        data class OpenSocialAccountDialog(val provider: Provider) : Action
        data class StartBindingSocialAccount(val provider: Provider) : Action
        data class BindingStarted(val process: Binding) : Action
        /**
         * returnUri's code and state query parameters, with redirectUri added, form the answer
         * sent to the server; a missing code fails the binding.
         */
        data class HandleBindSberIdResponse(val returnUri: Uri, val redirectUri: String?) : Action
        /**
         * token and uuid must both be present, or the binding fails with an error dialog.
         */
        data class HandleBindVkIdResponse(val token: String?, val uuid: String?, val redirectUri: String) : Action
        data class HandleBindEsiaResponse(val returnUri: Uri) : Action
        data object CancelBinding : Action
        data class StartUnbindSocialAccount(val provider: Provider) : Action
        data class UnbindSocialAccount(val provider: Provider) : Action
    }

    sealed interface Effect {
        data object Finish : Effect
        /**
         * failure is null when the user cancels, and it is set when loading ended with a
         * FeatureFailure.
         */
        data class FinishWithCancel(val failure: Failure?) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data class ShowNextStep(val process: RegistrationProcess) : Effect
        data class ChangeName(val name: String?) : Effect
        data class ShowBindSuccessDialog(val provider: Provider) : Effect
        data class ShowBindErrorDialog(val failure: Failure) : Effect
        /**
         * userHadEmail picks the sheet's title: "changed" when true, "added" when false.
         */
        data class ShowChangeEmailSuccessDialog(val email: String, val userHadEmail: Boolean) : Effect
        data class ShowChangePhoneSuccessDialog(val phone: String) : Effect
        data object ShowChangeEmailConfirmDialog : Effect
        data object ShowChangePasswordConfirmDialog : Effect
        data object ShowChangePhoneConfirmDialog : Effect
        data class ShowSuccessMessage(val message: String) : Effect
        data class OpenSocialAccountService(val process: Binding) : Effect
        data class ShowUnbindSocialAccountDialog(val serviceProvider: Provider) : Effect
        data class ShowSocialAccountDialog(val serviceProvider: Provider) : Effect
    }
}
