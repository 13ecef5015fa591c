/*
 * Contract of the successful-finish step: a single Progress state, Load then Loaded carrying the
 * token and the account if any, and a Finish effect that hands both on.
 */
package ru.evtatia.sdk.auth.finishing.success

import ru.evtatia.sdk.auth.api.account.model.UserAccount

interface AuthFinishingSuccess {
    sealed interface State {
        data object Progress : State
    }

    sealed interface Action {
        data class Load(val accessToken: String) : Action

        /** account is null where it could not be had. */
        data class Loaded(val accessToken: String, val account: UserAccount?) : Action
    }

    sealed interface Effect {
        data class Finish(val accessToken: String, val account: UserAccount?) : Effect
    }
}
