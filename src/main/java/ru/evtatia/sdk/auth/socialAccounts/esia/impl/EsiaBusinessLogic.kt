package ru.evtatia.sdk.auth.socialAccounts.esia.impl

import ru.evtatia.sdk.auth.socialAccounts.esia.Esia.Action
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia.Effect
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class EsiaBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            showEffect(
                when (action) {
                    Action.Open -> Effect.Open
                    Action.Cancel -> Effect.Finish
                    is Action.HandleRedirect -> Effect.ReturnRedirect(action.uri)
                }
            )
        }
    }
}
