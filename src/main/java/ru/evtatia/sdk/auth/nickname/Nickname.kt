/*
 * Name-change feature: contract, interactor, reducer and view model factory. The factory seeds the
 * state with the current name and shows it. NameChanged edits the name; Save marks saving and
 * sends the trimmed name through the interactor. The interactor's Saved or Failed result comes
 * back as the next action: Saved emits ShowProfile, and Failed clears saving and emits
 * ShowFailure.
 */
package ru.evtatia.sdk.auth.nickname

import androidx.lifecycle.*
import ru.evtatia.sdk.auth.api.account.AccountRepository
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.nickname.Nickname.*
import ru.evtatia.sdk.march.*

/** Changing the account's name. */
internal interface Nickname {
    /** saving: the name is on its way to the server. */
    data class State(val name: String, val saving: Boolean = false)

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

internal class NicknameInteractor(private val repository: AccountRepository, private val accessToken: String) {
    /**
     * Success becomes Saved with the returned account; the error is cast to Failure inside Failed.
     */
    suspend fun changeName(name: String): Action =
        repository.changeName(accessToken, name).fold(Action::Saved) { Action.Failed(it as Failure) }
}

/** Saves the trimmed name; a blank one is not sent. */
internal class NicknameBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: NicknameInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.NameChanged -> Out(state.copy(name = action.name)) { input { showState(this.state) } }
        // saving becomes true only for a non-blank name: "  " with Save gives saving=false, so
        // nothing is sent.
        Action.Save -> Out(state.copy(saving = state.name.isNotBlank())) {
            input { showState(this.state) }
            // this.state is the new state and state the old one, so the request goes out only when
            // saving changes from false to true. A second Save while saving is already true sends
            // nothing. The state keeps the untrimmed name.
            if (this.state.saving && !state.saving) input { interactor.changeName(state.name.trim()) }
        }
        is Action.Saved -> Out(state) { input { showEffect(Effect.ShowProfile(action.account)) } }
        is Action.Failed -> Out(state.copy(saving = false)) {
            input { showState(this.state) }
            input { showEffect(Effect.ShowFailure(action.failure)) }
        }
    }
}

/** Starts with the account's current name in the field. */
internal class NicknameViewModelFactory(private val interactor: NicknameInteractor, private val name: String?) :
    ViewModelProvider.Factory {
    /**
     * modelClass is not looked at; the RuntimeViewModel is cast to whatever T is asked for. A null
     * name gives an empty field.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuntimeViewModel(
        "Nickname",
        { Out<State, Action>(State(name.orEmpty())) { input { showState(state) } } },
        { NicknameBusinessLogic(showState, showEffect, interactor) },
    ) as T
}
