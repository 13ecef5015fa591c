/*
 * Reduces phone-confirmation actions to a new State plus commands. Input is filtered and, once
 * full, sent through request, which sets progress and runs an interactor call. Its answer comes
 * back as Resent, which resets to a fresh State, or as Expired, NextStep or PhoneConfirmFailure,
 * for which done clears code and progress before raising the matching effect.
 */
package ru.evtatia.sdk.auth.phone.confirm.impl

import androidx.lifecycle.*
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.*
import ru.evtatia.sdk.auth.phone.shown
import ru.evtatia.sdk.march.*

internal class PhoneConfirmBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PhoneConfirmInteractor,
    private val analyticsLogger: PhoneConfirmAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.CodeChanged -> {
            // Keeps digits and cuts to secretLength. With secretLength 6, "12a34567" becomes
            // "123456" and is submitted, while "12a3" becomes "123" and is only shown.
            val code = action.code.filter(Char::isDigit).take(action.secretLength)
            if (code.length < action.secretLength) shown(state.copy(code = code), showState)
            else request(state.copy(code = code)) { interactor.confirm(action.processType, action.processId, action.expireAt, code) }
        }
        is Action.Retry -> request(state) { interactor.resend(action.retryProcessType, action.retryProcessId) }
        is Action.Forgot -> request(state) { interactor.forgot(action.processType, action.processId) }
        is Action.Resent -> shown(State(nextResendFrom = action.nextResendFrom), showState)
        Action.Expired -> done(state, Effect.ShowExpireDialog)
        is Action.NextStep -> done(state, Effect.ShowNextStep(action.process))
        is Action.PhoneConfirmFailure -> done(state, Effect.ShowFailure(action.failure))
        Action.ShowHelp -> Out(state) { input { showEffect(Effect.ShowHelp) } }
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        is Action.SendAnalyticsForScreen -> Out(state) {
            input {
                // The logger is optional; with none, nothing is logged, but source is still
                // awaited.
                analyticsLogger?.onScreenShown(action.processType)
                source()
            }
        }
    }

    // While progress is set, a new request is dropped and the logic only waits on source, so a
    // double submit or resend starts no second call.
    private fun request(state: State, command: suspend () -> Action): Out<State, Action> =
        if (state.progress) Out(state) { input(source) } else shown(state.copy(progress = true), showState, command)

    // Clears the typed code as well as progress, so after an error, expiry or next step the user
    // starts from an empty field.
    private fun done(state: State, effect: Effect) = shown(state.copy(code = "", progress = false), showState, { showEffect(effect) })
}

internal class PhoneConfirmViewModelFactory(
    private val interactor: PhoneConfirmInteractor,
    private val analyticsLogger: PhoneConfirmAnalyticsLogger?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        RuntimeViewModel<State, Action, Effect>(FEATURE_PHONE_CONFIRM, { Out(State()) { input { showState(state) } } }) {
            PhoneConfirmBusinessLogic(showState, showEffect, source, interactor, analyticsLogger)
        } as T

    companion object {
        const val FEATURE_PHONE_CONFIRM = "PhoneConfirm"
    }
}
