package ru.evtatia.sdk.auth.nickname.impl

import ru.evtatia.sdk.auth.api.account.AccountRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.nickname.Nickname.Action
import ru.evtatia.sdk.auth.nickname.Nickname.Effect
import ru.evtatia.sdk.auth.nickname.Nickname.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class NicknameInteractor(private val repository: AccountRepository, private val accessToken: String) {
    suspend fun changeName(name: String): Action =
        repository.changeName(accessToken, name).fold(Action::Saved) { Action.Failed(it as Failure) }
}

/** Saves the trimmed name; a blank one is not sent. */
internal class NicknameBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: NicknameInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        val content = state as State.Content
        return when (action) {
            is Action.NameChanged -> show(content.copy(name = action.name))
            Action.Save -> {
                val name = content.name.trim()
                if (name.isEmpty() || content.saving) {
                    show(content)
                } else {
                    Out(content.copy(saving = true)) {
                        input { showState(this.state) }
                        input { interactor.changeName(name) }
                    }
                }
            }
            is Action.Saved -> Out(content.copy(saving = false)) { input { showEffect(Effect.ShowProfile(action.account)) } }
            is Action.Failed -> Out(content.copy(saving = false)) {
                input { showState(this.state) }
                input { showEffect(Effect.ShowFailure(action.failure)) }
            }
        }
    }

    private fun show(state: State) = Out<State, Action>(state) { input { showState(state) } }
}
