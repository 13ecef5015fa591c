/*
 * The reducer of the accept-terms step. From the current state and an action it builds, through
 * showing, the next state, an optional one-shot effect and an optional suspending command whose
 * returned Action is fed back in. Accept moves to Progress and calls the interactor, and the
 * result returns the screen to Content with the next step, an expiry dialog or a failure notice.
 */
package ru.evtatia.sdk.auth.acceptTerms.impl

import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.*
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.march.Out

internal interface AcceptTermsInteractor {
    suspend fun acceptTerms(processId: String): Action
}

internal fun interface AcceptTermsAnalyticsLogger {
    fun onEvent(name: String, processType: ProcessType)
}

internal class AcceptTermsBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    source: suspend () -> Action,
    private val interactor: AcceptTermsInteractor,
    private val analyticsLogger: AcceptTermsAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action) = when (action) {
        is Action.Accept -> if (state == State.Progress) show(state) else show(State.Progress) { interactor.acceptTerms(action.processId) }
        is Action.SendAnalyticsForScreen -> show(state).also { analyticsLogger?.onEvent("acceptTerms", action.processType) }
        is Action.EnrollmentSuccess -> show(State.Content, Effect.ShowNextStep(action.process))
        is Action.Fail -> show(State.Content, if (action.failure.isExpiry) Effect.ShowExpireDialog else Effect.ShowFailure(action.failure))
    }

    private fun show(state: State, effect: Effect? = null, command: (suspend () -> Action)? = null) =
        showing(state, showState, showEffect, effect, command)
}
