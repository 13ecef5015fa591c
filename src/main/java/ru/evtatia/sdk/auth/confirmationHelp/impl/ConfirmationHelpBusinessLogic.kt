/*
 * Keeps the state unchanged for every action. For ShowSupport, it emits the ShowSupport effect
 * inside the input block, and the Action that showEffect returns is the block's result.
 */
package ru.evtatia.sdk.auth.confirmationHelp.impl

import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp.*
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** ShowSupport opens the support page. */
internal class ConfirmationHelpBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            when (action) {
                Action.ShowSupport -> showEffect(Effect.ShowSupport)
            }
        }
    }
}
