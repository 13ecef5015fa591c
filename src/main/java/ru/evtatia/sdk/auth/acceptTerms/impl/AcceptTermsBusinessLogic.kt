package ru.evtatia.sdk.auth.acceptTerms.impl

import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.Action
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.Effect
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.State
import ru.evtatia.sdk.auth.utils.isExpiry
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Accepting sends the consent once; the process then moves on to its next step. */
internal class AcceptTermsBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: AcceptTermsInteractor,
    private val analyticsLogger: AcceptTermsAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.Accept ->
            if (state == State.Progress) wait(state) else show(State.Progress, { interactor.acceptTerms(action.processId) })
        Action.RestartProcess -> show(State.Content, { showEffect(Effect.ResetProcess) })
        is Action.SendAnalyticsForScreen -> {
            analyticsLogger?.onEvent("acceptTermsScreen", action.processType)
            wait(state)
        }
        is Action.EnrollmentSuccess -> show(State.Content, { showEffect(Effect.ShowNextStep(action.process)) })
        is Action.Fail -> show(
            State.Content,
            { showEffect(if (action.failure.isExpiry) Effect.ShowExpireDialog else Effect.ShowFailure(action.failure)) },
        )
    }

    private fun wait(state: State) = Out<State, Action>(state) { input { source() } }

    private fun show(state: State, vararg then: suspend () -> Action) = showing(state, showState, *then)
}
