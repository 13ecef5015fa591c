package ru.evtatia.sdk.auth.oauth.notFound.impl

import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.Action
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.Effect
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** By phone: a new process, whose first step is shown next; a failure stays here with its alert. */
internal class OauthNotFoundBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: OauthNotFoundInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        Action.ContinueByPhone -> Out(State.Progress) {
            input { showState(State.Progress) }
            input { interactor.startByPhone() }
        }
        is Action.Started -> Out(State.Content) {
            input { showState(State.Content) }
            input { showEffect(Effect.ShowProcess(action.process)) }
        }
        is Action.Fail -> Out(State.Content) {
            input { showState(State.Content) }
            input { showEffect(Effect.ShowFailure(action.failure)) }
        }
    }
}
