/*
 * Reducer of the failed-finish step. It never changes the state and maps each action one to one
 * onto an effect: OpenContacts to the contacts dialog, OpenPhone to a call, OpenEmail to an e-mail
 * and Confirm to Finish.
 */
package ru.evtatia.sdk.auth.finishing.failure.impl

import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure.*
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Support's contacts, then its phone or e-mail; Confirm ends the flow. */
internal class AuthFinishingFailureBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            // The Action that showEffect returns is the block's result, handed on through input.
            showEffect(
                when (action) {
                    Action.OpenContacts -> Effect.ShowContactsDialog
                    Action.OpenPhone -> Effect.CallPhone
                    Action.OpenEmail -> Effect.SendEmail
                    Action.Confirm -> Effect.Finish
                }
            )
        }
    }
}
