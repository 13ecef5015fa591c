package ru.evtatia.sdk.auth.nickname

import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.Failure

/** Changing the account's name. */
internal interface Nickname {
    sealed interface State {
        /** saving: the name is on its way to the server. */
        data class Content(val name: String, val saving: Boolean = false) : State
    }

    sealed interface Action {
        data class NameChanged(val name: String) : Action
        data object Save : Action
        data class Saved(val account: UserAccount) : Action
        data class Failed(val failure: Failure) : Action
    }

    sealed interface Effect {
        /** Back to the profile with the changed account. */
        data class ShowProfile(val account: UserAccount) : Effect
        data class ShowFailure(val failure: Failure) : Effect
    }
}
