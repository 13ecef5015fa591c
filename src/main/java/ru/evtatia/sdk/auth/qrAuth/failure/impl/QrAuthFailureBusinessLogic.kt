/*
 * Maps each failure-screen action to a navigation effect and leaves the state as it is.
 */
package ru.evtatia.sdk.auth.qrAuth.failure.impl

import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.*
import ru.evtatia.sdk.march.*

internal class QrAuthFailureBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    // Returns the unchanged state, and inside the Out's input block shows the effect for the
    // action: Close becomes CloseScreen and RetryScan becomes ShowScanScreen.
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
