/*
 * Declares the QR sign-in failure screen's one state, its two user actions and the two navigation
 * effects those actions map to.
 */
package ru.evtatia.sdk.auth.qrAuth.failure

internal interface QrAuthFailureContract {
    sealed interface State {
        data object Content : State
    }

    sealed interface Action {
        data object Close : Action
        data object RetryScan : Action
    }

    sealed interface Effect {
        data object CloseScreen : Effect
        data object ShowScanScreen : Effect
    }
}
