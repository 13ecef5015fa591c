/*
 * Runs the profile as a state machine. invoke takes the current State and an Action and returns an
 * Out holding the next state and the suspend steps whose resulting Action is fed back to invoke.
 * showState and showEffect hand a state or an effect to the screen and return the next action;
 * source returns one without showing anything. PassportProfileInteractor turns each
 * AccountRepository call into such an action. The factory picks the first state and action and
 * builds the view model around this logic.
 */
package ru.evtatia.sdk.auth.passport.impl

import android.content.Context
import android.net.Uri
import androidx.lifecycle.*
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.*
import ru.evtatia.sdk.auth.api.account.AccountChange.*
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.passport.PassportProfile.*
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.*

/** The profile's requests, each answered as the action carrying its outcome. */
internal class PassportProfileInteractor(private val repository: AccountRepository) {

    /** Loads the account; with startEmail the e-mail change starts right after. */
    suspend fun load(token: String, startEmail: Boolean): Action = try {
        // getOrThrow throws the result's failure; only a Failure is caught below, so any other
        // exception leaves load.
        val account = repository.account(token).getOrThrow()
        // The e-mail change starts only after the account has loaded, and its failure also turns
        // the whole load into InitFailed.
        Action.Loaded(account, token, if (startEmail) repository.startChange(token, EMAIL).getOrThrow() else null)
    } catch (failure: Failure) {
        Action.InitFailed(failure)
    }

    /** The action of call's answer: onSuccess's, or onFailure's effect shown. */
    suspend fun <T> request(call: suspend AccountRepository.() -> Result<T>, onSuccess: (T) -> Action, onFailure: (Failure) -> Effect) =
        repository.call().fold(onSuccess) { Action.Show(onFailure(it as Failure)) }

    /** The account call leaves, with effect telling of it. */
    suspend fun update(call: suspend AccountRepository.() -> Result<UserAccount>, effect: (UserAccount) -> Effect?) =
        request(call, { Action.Updated(it, effect(it)) }, Effect::ShowFailure)
}

/** Loads the account, starts its changes, binds and unbinds social accounts; a kept change marks resultData. */
internal class PassportProfileBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PassportProfileInteractor,
    private val resultData: ResultData,
    private val context: Context,
) : (State, Action) -> Out<State, Action> {

    /**
     * Branch order matters. Loading, load failures and cancel are handled in any state; every
     * other action is handled only in Content. Anything else is dropped, and the machine waits on
     * source for the next action.
     */
    override fun invoke(state: State, action: Action): Out<State, Action> = when {
        action is Action.Init -> load(action.accessToken, false)
        action is Action.InitEmailProcess -> load(action.accessToken, true)
        // A fresh Content has no binding, and the next step is shown only when the load started an
        // e-mail change.
        action is Action.Loaded -> show(State.Content(action.account, action.accessToken), action.process?.let(Effect::ShowNextStep))
        // A rejected token ends the profile; a lost connection may be retried.
        action is Action.InitFailed && action.failure !is FeatureFailure -> show(State.Error(action.failure))
        // A FeatureFailure keeps the current state (Progress during a load) and finishes the
        // profile with that failure.
        action is Action.InitFailed -> show(state, Effect.FinishWithCancel(action.failure))
        action == Action.FinishWithCancel -> show(state, Effect.FinishWithCancel(null))
        state is State.Content -> content(state, action)
        else -> Out(state) { input(source) }
    }

    /**
     * Every request below uses the token kept in Content.
     */
    private fun content(state: State.Content, action: Action): Out<State, Action> {
        val account = state.account
        val token = state.accessToken
        return when (action) {
            Action.ChangeName -> show(state, Effect.ChangeName(account.name))
            // With no e-mail set the change starts at once. With one set, a confirm dialog shows
            // first, and its ConfirmChangeEmail reaches start.
            Action.ChangeEmail -> if (account.email == null) start(state, EMAIL) else show(state, Effect.ShowChangeEmailConfirmDialog)
            Action.ChangePhone -> if (account.phone == null) start(state, PHONE) else show(state, Effect.ShowChangePhoneConfirmDialog)
            Action.ChangePassword -> show(state, Effect.ShowChangePasswordConfirmDialog)
            Action.ConfirmChangeEmail -> start(state, EMAIL)
            Action.ConfirmChangePhone -> start(state, PHONE)
            Action.ConfirmChangePassword -> start(state, PASSWORD)
            // A password change ends the activity on its own screen; e-mail and phone come back here.
            is Action.Changed -> command(state) {
                // The account is fetched again. Its new e-mail is compared with the e-mail held
                // before the change: if the old one was null, userHadEmail is false and the sheet
                // says "added".
                interactor.update({ account(token) }) {
                    if (action.change == EMAIL) Effect.ShowChangeEmailSuccessDialog(it.email.orEmpty(), account.email != null)
                    else Effect.ShowChangePhoneSuccessDialog(it.phone.orEmpty())
                }
            }
            is Action.Updated -> {
                // The flag is set before the state is shown, so mapToUiState already reads it for
                // this render; nothing here clears it again.
                resultData.userAccountWasUpdated = true
                show(State.Content(action.account, token), action.effect)
            }
            is Action.Show -> show(state.copy(binding = null), action.effect)
            is Action.OpenSocialAccountDialog -> show(state, Effect.ShowSocialAccountDialog(action.provider))
            is Action.StartBindingSocialAccount ->
                command(state) { interactor.request({ startBinding(token, action.provider) }, Action::BindingStarted, Effect::ShowBindErrorDialog) }
            is Action.BindingStarted -> show(state.copy(binding = action.process), Effect.OpenSocialAccountService(action.process))
            is Action.HandleBindSberIdResponse -> bind(state, action.returnUri.codeAnswer()?.plus("redirectUri" to action.redirectUri))
            is Action.HandleBindVkIdResponse -> bind(
                state,
                if (action.token == null || action.uuid == null) null
                else mapOf("token" to action.token, "uuid" to action.uuid, "redirectUri" to action.redirectUri),
            )
            is Action.HandleBindEsiaResponse -> bind(state, action.returnUri.codeAnswer())
            // Clears the binding without showing any effect.
            Action.CancelBinding -> show(state.copy(binding = null))
            is Action.StartUnbindSocialAccount -> show(state, Effect.ShowUnbindSocialAccountDialog(action.provider))
            is Action.UnbindSocialAccount -> command(state) {
                // The provider's display name goes into the success message.
                val name = ResourceMapper(context).mapServiceProviderToStringName(action.provider)
                interactor.update({ unbind(token, action.provider) }) { Effect.ShowSuccessMessage(context.getString(R.string.account_unbound, name)) }
            }
            else -> Out(state) { input(source) }
        }
    }

    /**
     * Progress is shown first; then the load runs, and its Loaded or InitFailed comes back to
     * invoke.
     */
    private fun load(token: String, startEmail: Boolean) = Out<State, Action>(State.Progress) {
        input { showState(state) }
        input { interactor.load(token, startEmail) }
    }

    /**
     * A started process is handed on through Show as ShowNextStep; a failure is handed on as
     * ShowFailure.
     */
    private fun start(state: State.Content, change: AccountChange) = command(state) {
        interactor.request({ startChange(state.accessToken, change) }, { Action.Show(Effect.ShowNextStep(it)) }, Effect::ShowFailure)
    }

    /** Sends the provider's answer for the binding under way; no answer fails it. */
    private fun bind(state: State.Content, answer: Map<String, String?>?): Out<State, Action> {
        // An answer that comes when no binding is under way is ignored, and the machine waits for
        // the next action.
        val process = state.binding ?: return Out(state) { input(source) }
        return command(state) {
            // A missing answer still goes through Show, so the binding is cleared and an error
            // dialog appears.
            if (answer == null) return@command Action.Show(Effect.ShowBindErrorDialog(TechnicalFailure()))
            val bound = Effect.ShowBindSuccessDialog(process.oauthService)
            // Success becomes Updated, which replaces the account, marks resultData and leaves a
            // Content without a binding.
            interactor.request({ bind(state.accessToken, process.processId, answer) }, { Action.Updated(it, bound) }, Effect::ShowBindErrorDialog)
        }
    }

    /**
     * Keeps state and feeds the result of the suspend block back as the next action.
     */
    private fun command(state: State, command: suspend () -> Action) = Out(state) { input(command) }

    /**
     * The state goes to the screen first; the effect, if there is one, is passed after it.
     */
    private fun show(state: State, effect: Effect? = null) = Out<State, Action>(state) {
        input { showState(state) }
        if (effect != null) input { showEffect(effect) }
    }
}

/**
 * Null when there is no code parameter; state may be null inside the map.
 */
private fun Uri.codeAnswer() = getQueryParameter("code")?.let { mapOf("code" to it, "state" to getQueryParameter("state")) }

/** A profile opened with its account shows it; else it loads it by accessToken (then the e-mail step, in that process). */
internal class PassportProfileViewModelFactory(
    private val interactor: PassportProfileInteractor,
    private val account: UserAccount?,
    private val accessToken: String,
    private val isEmailProcess: Boolean,
    private val resultData: ResultData,
    private val context: Context,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuntimeViewModel(
        "PassportProfile",
        {
            // Given an account, the machine starts in Content and only shows it, so isEmailProcess
            // is not read. Without one it starts in Progress, and Init or InitEmailProcess makes
            // invoke load by accessToken.
            Out<State, Action>(account?.let { State.Content(it, accessToken) } ?: State.Progress) {
                input {
                    when {
                        account != null -> showState(state)
                        isEmailProcess -> Action.InitEmailProcess(accessToken)
                        else -> Action.Init(accessToken)
                    }
                }
            }
        },
        { PassportProfileBusinessLogic(showState, showEffect, source, interactor, resultData, context) },
    ) as T
}
