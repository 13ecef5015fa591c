package ru.evtatia.sdk.auth.phone.confirm.impl

import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.Action
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.Effect
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** The code goes to the server once it has secretLength digits; while a request runs, input waits. */
internal class PhoneConfirmBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PhoneConfirmInteractor,
    private val analyticsLogger: PhoneConfirmAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.CodeChanged -> {
            val code = action.code.filter(Char::isDigit).take(action.secretLength)
            when {
                state.progress -> waitNext(state)
                code.length < action.secretLength -> show(state.copy(code = code))
                else -> request(state.copy(code = code)) {
                    interactor.confirm(action.processType, action.processId, action.expireAt, code)
                }
            }
        }
        is Action.Retry -> request(state) { interactor.resend(action.retryProcessType, action.retryProcessId) }
        is Action.Forgot -> request(state) { interactor.forgot(action.processType, action.processId) }
        is Action.Resent -> show(State(nextResendFrom = action.nextResendFrom))
        Action.Expired -> done(state, Effect.ShowExpireDialog)
        is Action.NextStep -> done(state, Effect.ShowNextStep(action.process))
        is Action.PhoneConfirmFailure -> done(state, Effect.ShowFailure(action.failure))
        Action.ShowHelp -> Out(state) { input { showEffect(Effect.ShowHelp) } }
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        is Action.SendAnalyticsForScreen -> Out(state) {
            input {
                analyticsLogger?.onScreenShown(action.processType)
                source()
            }
        }
    }

    private fun show(state: State) = Out(state) { input { showState(state) } }

    private fun waitNext(state: State) = Out(state) { input { source() } }

    private fun request(state: State, command: suspend () -> Action): Out<State, Action> {
        if (state.progress) return waitNext(state)
        val next = state.copy(progress = true)
        return Out(next) {
            input { showState(next) }
            input(command)
        }
    }

    /** The code is cleared for the next try. */
    private fun done(state: State, effect: Effect): Out<State, Action> {
        val next = state.copy(code = "", progress = false)
        return Out(next) {
            input { showState(next) }
            input { showEffect(effect) }
        }
    }
}
