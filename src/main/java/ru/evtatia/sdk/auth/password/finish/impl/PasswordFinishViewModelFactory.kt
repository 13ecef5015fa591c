package ru.evtatia.sdk.auth.password.finish.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.password.finish.PasswordFinish.Action
import ru.evtatia.sdk.auth.password.finish.PasswordFinish.Effect
import ru.evtatia.sdk.auth.password.finish.PasswordFinish.State
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

/** "Войти" opens the login; its result closes the screen with that result; a cancelled login stays here. */
internal class PasswordFinishBusinessLogic(
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            when (action) {
                Action.Login -> showEffect(Effect.ShowLogin)
                is Action.CloseWithResult -> showEffect(Effect.FinishWithResult(action.data))
                Action.CancelLogin, is Action.SendAnalyticsForScreen -> source()
            }
        }
    }
}

class PasswordFinishViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<State, Action, Effect>(
            "PasswordFinish",
            { showing(State.Login, showState) },
            { PasswordFinishBusinessLogic(showEffect, source) },
        ) as T
}
