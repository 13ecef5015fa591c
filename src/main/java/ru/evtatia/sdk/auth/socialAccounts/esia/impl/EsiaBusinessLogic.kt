/*
 * Maps each ESIA action to one effect, leaving state unchanged: Open opens the page, Cancel
 * finishes, and HandleRedirect passes its URI back.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia.impl

import ru.evtatia.sdk.auth.socialAccounts.esia.Esia.*
import ru.evtatia.sdk.march.*

internal class EsiaBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    // The state passes through as it is; only the chosen effect is shown.
    override fun invoke(state: State, action: Action) = Out(state) {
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
