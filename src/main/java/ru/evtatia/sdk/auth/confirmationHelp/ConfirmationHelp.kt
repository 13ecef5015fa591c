/*
 * Declares the confirmation-help screen's contract: one content state, and a single ShowSupport
 * action and effect.
 */
package ru.evtatia.sdk.auth.confirmationHelp

interface ConfirmationHelp {
    sealed interface State {
        data object Content : State
    }

    sealed interface Action {
        data object ShowSupport : Action
    }

    sealed interface Effect {
        data object ShowSupport : Effect
    }
}
