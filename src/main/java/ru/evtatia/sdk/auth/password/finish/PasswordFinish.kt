package ru.evtatia.sdk.auth.password.finish

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.password.finish.PasswordFinish.*
import ru.evtatia.sdk.auth.utils.*

/** The password is set: the user signs in with it in a new login flow, whose result ends this one. */
interface PasswordFinish {
    sealed interface State {
        data object Login : State
    }

    sealed interface Action {
        data object Login : Action
        data class CloseWithResult(val data: Intent) : Action
        data object CancelLogin : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
    }

    sealed interface Effect {
        data object ShowLogin : Effect
        data class FinishWithResult(val data: Intent) : Effect
    }
}

/** "Войти" opens the login, whose result closes the screen; a cancelled login stays here. */
class PasswordFinishViewModelFactory : ViewModelProvider.Factory by stepFactory<State, Action, Effect>("PasswordFinish", State.Login, {
    { state, action ->
        val effect = when (action) {
            Action.Login -> Effect.ShowLogin
            is Action.CloseWithResult -> Effect.FinishWithResult(action.data)
            else -> null
        }
        showing(state, showState, showEffect, effect, null)
    }
})
