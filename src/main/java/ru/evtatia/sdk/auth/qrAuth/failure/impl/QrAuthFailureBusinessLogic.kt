package ru.evtatia.sdk.auth.qrAuth.failure.impl

import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.Action
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.Effect
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Close ends the screen; RetryScan sends the user back to the scanner. */
internal class QrAuthFailureBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            showEffect(
                when (action) {
                    Action.Close -> Effect.CloseScreen
                    Action.RetryScan -> Effect.ShowScanScreen
                }
            )
        }
    }
}
