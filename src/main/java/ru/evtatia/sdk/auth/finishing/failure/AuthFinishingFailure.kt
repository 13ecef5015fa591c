/*
 * Contract of the failed-finish step: one Content state that says whether support may be offered,
 * four user actions, and one effect for each action.
 */
package ru.evtatia.sdk.auth.finishing.failure

interface AuthFinishingFailure {
    sealed interface State {
        data class Content(val showSupportButton: Boolean) : State
    }

    sealed interface Action {
        data object OpenContacts : Action
        data object OpenPhone : Action
        data object OpenEmail : Action
        data object Confirm : Action
    }

    sealed interface Effect {
        data object ShowContactsDialog : Effect
        data object CallPhone : Effect
        data object SendEmail : Effect
        data object Finish : Effect
    }
}
