package ru.evtatia.sdk.auth.loading.impl

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.loading.AuthLoading.Action
import ru.evtatia.sdk.auth.loading.AuthLoading.Effect
import ru.evtatia.sdk.auth.loading.AuthLoading.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Starts the process that config asks for and opens its first step; a failure waits for Load again. */
internal class AuthLoadingBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    source: suspend () -> Action,
    private val interactor: AuthLoadingInteractor,
    private val config: Config,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        Action.Load -> Out(State.Progress) {
            input { showState(State.Progress) }
            input { interactor.start(config.processType) }
        }
        is Action.Started -> Out(state) { input { showEffect(Effect.ShowNextStep(action.process)) } }
        is Action.Failed -> Out(State.Error(action.failure)) { input { showState(State.Error(action.failure)) } }
    }
}
