package ru.evtatia.sdk.auth.finishing.success

import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.Failure

interface AuthFinishingSuccess {
    sealed interface State {
        data object Progress : State
        data class Failed(val failure: Failure) : State
    }

    sealed interface Action {
        /** Asks for the account the access token belongs to; sent first, and again on retry. */
        data class Load(val accessToken: String) : Action
        data class Loaded(val accessToken: String, val account: UserAccount) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class Finish(val accessToken: String, val account: UserAccount) : Effect
    }
}
