/*
 * Contract of the Oauth failure step: one state, one Exit action and its CloseScreen effect.
 */
package ru.evtatia.sdk.auth.oauth.failure

interface OauthFailure {
    sealed interface State {
        data object Content : State
    }

    sealed interface Action {
        data object Exit : Action
    }

    sealed interface Effect {
        data object CloseScreen : Effect
    }
}
