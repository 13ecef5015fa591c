package ru.evtatia.sdk.auth.passport.impl

import android.content.Context
import android.net.Uri
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.passport.PassportProfile.Action
import ru.evtatia.sdk.auth.passport.PassportProfile.Effect
import ru.evtatia.sdk.auth.passport.PassportProfile.State
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/**
 * Loads the account, starts its changes and binds or unbinds social accounts. Every change the
 * server keeps marks resultData, so leaving the profile returns the account.
 */
internal class PassportProfileBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PassportProfileInteractor,
    private val resultData: ResultData,
    private val context: Context,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.Init -> load(action.accessToken, false)
        is Action.InitEmailProcess -> load(action.accessToken, true)
        is Action.Loaded -> show(State.Content(action.account, action.accessToken), action.process?.let(Effect::ShowNextStep))
        // A rejected token ends the profile; a lost connection may be retried.
        is Action.InitFailed ->
            if (action.failure is FeatureFailure) effect(state, Effect.FinishWithCancel(action.failure)) else show(State.Error(action.failure))
        Action.FinishWithCancel -> effect(state, Effect.FinishWithCancel(null))
        else -> if (state is State.Content) content(state, action) else Out(state) { input { source() } }
    }

    private fun content(state: State.Content, action: Action): Out<State, Action> {
        val account = state.account
        val token = state.accessToken
        return when (action) {
            Action.ChangeName -> effect(state, Effect.ChangeName(account.name))
            Action.ChangeEmail ->
                if (account.email == null) start(state, AccountChange.EMAIL) else effect(state, Effect.ShowChangeEmailConfirmDialog)
            Action.ChangePhone ->
                if (account.phone == null) start(state, AccountChange.PHONE) else effect(state, Effect.ShowChangePhoneConfirmDialog)
            Action.ChangePassword -> effect(state, Effect.ShowChangePasswordConfirmDialog)
            Action.ConfirmChangeEmail -> start(state, AccountChange.EMAIL)
            Action.ConfirmChangePhone -> start(state, AccountChange.PHONE)
            Action.ConfirmChangePassword -> start(state, AccountChange.PASSWORD)
            is Action.ChangeStarted -> effect(state, Effect.ShowNextStep(action.process))
            is Action.Failed -> effect(state, Effect.ShowFailure(action.failure))
            is Action.AccountChanged -> show(state.copy(account = action.account))
            is Action.Changed ->
                if (action.change == AccountChange.PASSWORD) {
                    effect(state, Effect.ShowSuccessMessage(context.getString(R.string.account_password_changed)))
                } else {
                    Out(state) { input { interactor.reload(token, action.change) } }
                }
            is Action.ChangeDone -> {
                resultData.userAccountWasUpdated = true
                val changed = action.account
                show(
                    state.copy(account = changed),
                    if (action.change == AccountChange.EMAIL) {
                        Effect.ShowChangeEmailSuccessDialog(changed.email.orEmpty(), account.email != null)
                    } else {
                        Effect.ShowChangePhoneSuccessDialog(changed.phone.orEmpty())
                    }
                )
            }

            is Action.OpenSocialAccountDialog -> effect(state, Effect.ShowSocialAccountDialog(action.provider))
            is Action.StartBindingSocialAccount -> Out(state) { input { interactor.startBinding(token, action.provider) } }
            is Action.BindingStarted -> show(state.copy(binding = action.process), Effect.OpenSocialAccountService(action.process))
            is Action.HandleBindSberIdResponse ->
                bind(state, action.returnUri.codeAnswer()?.plus("redirectUri" to action.redirectUri))
            is Action.HandleBindVkIdResponse -> bind(
                state,
                if (action.token == null || action.uuid == null) null
                else mapOf("token" to action.token, "uuid" to action.uuid, "redirectUri" to action.redirectUri)
            )
            is Action.HandleBindEsiaResponse -> bind(state, action.returnUri.codeAnswer())
            is Action.Bound -> {
                resultData.userAccountWasUpdated = true
                show(State.Content(action.account, token), Effect.ShowBindSuccessDialog(action.provider))
            }
            is Action.BindFailed -> show(state.copy(binding = null), Effect.ShowBindErrorDialog(action.failure))
            Action.CancelBinding -> show(state.copy(binding = null))

            is Action.StartUnbindSocialAccount -> effect(state, Effect.ShowUnbindSocialAccountDialog(action.provider))
            is Action.UnbindSocialAccount -> Out(state) { input { interactor.unbind(token, action.provider) } }
            is Action.Unbound -> {
                resultData.userAccountWasUpdated = true
                val name = ResourceMapper(context).mapServiceProviderToStringName(action.provider)
                show(state.copy(account = action.account), Effect.ShowSuccessMessage(context.getString(R.string.account_unbound, name)))
            }
            else -> Out(state) { input { source() } }
        }
    }

    private fun load(accessToken: String, startEmail: Boolean) = Out<State, Action>(State.Progress) {
        input { showState(state) }
        input { interactor.load(accessToken, startEmail) }
    }

    private fun start(state: State.Content, change: AccountChange) =
        Out<State, Action>(state) { input { interactor.startChange(state.accessToken, change) } }

    /** The provider's answer goes to the server for the binding under way; without one nothing happens. */
    private fun bind(state: State.Content, answer: Map<String, String?>?): Out<State, Action> {
        val process = state.binding ?: return Out(state) { input { source() } }
        return Out(state.copy(binding = null)) { input { interactor.bind(state.accessToken, process, answer) } }
    }

    private fun show(state: State, effect: Effect? = null) = Out<State, Action>(state) {
        input { showState(state) }
        if (effect != null) input { showEffect(effect) }
    }

    private fun effect(state: State, effect: Effect) = Out<State, Action>(state) { input { showEffect(effect) } }
}

/** The code and state a provider's redirect carries, or null without a code. */
private fun Uri.codeAnswer(): Map<String, String?>? =
    getQueryParameter("code")?.let { mapOf("code" to it, "state" to getQueryParameter("state")) }
