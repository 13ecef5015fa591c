/*
 * Reducer of the Oauth failure step. The state never changes, and Exit is turned into CloseScreen,
 * whose reply from showEffect becomes the block's result.
 */
package ru.evtatia.sdk.auth.oauth.failure.impl

import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.*
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Exit closes the flow. */
internal class OauthFailureBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            when (action) {
                Action.Exit -> showEffect(Effect.CloseScreen)
            }
        }
    }
}
