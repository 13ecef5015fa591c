package ru.evtatia.sdk.auth.finishing.success.impl

import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.Action
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.Effect
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Loads the token's account, then finishes with both; a failure waits for a retry. */
internal class AuthFinishingSuccessBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: AuthFinishingSuccessInteractor,
    private val analyticsLogger: AuthFinishingAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.Load -> Out(State.Progress) {
            input { showState(State.Progress) }
            input { interactor.getAccount(action.accessToken) }
        }
        is Action.Loaded -> Out(state) {
            input {
                analyticsLogger?.onFinished()
                showEffect(Effect.Finish(action.accessToken, action.account))
            }
        }
        is Action.Fail -> Out(State.Failed(action.failure)) { input { showState(this.state) } }
    }
}
