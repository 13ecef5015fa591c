/*
 * Reducer of the login-entry step, with its interactor and analytics logger. Interactor results
 * come back as actions. Every outcome (success, failure, expiry) goes through effect, which drops
 * back to Content keeping the login, shows it, then emits the effect.
 */
package ru.evtatia.sdk.auth.login.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.*
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.login.LoginEnter.*
import ru.evtatia.sdk.march.*

interface LoginEnterInteractor {
    suspend fun checkExpiration(processId: String, expireAt: OffsetDateTime): Action

    suspend fun enterIdentifier(value: String, processId: String): Action
}

class LoginEnterAnalyticsLogger(logger: AuthAnalyticsLogger) : AuthAnalyticsLogger by logger

internal class LoginEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: LoginEnterInteractor,
    private val analyticsLogger: LoginEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    /**
     * While in Progress, LoginChanged keeps the state as is, so a login typed during a check is
     * dropped: Progress("ab") with LoginChanged("abc") stays Progress("ab").
     */
    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.LoginChanged -> Out(if (state is State.Progress) state else State.Content(action.value)) { input { showState(this.state) } }
        is Action.CheckExpiration -> Out(State.Progress(state.login)) {
            input { showState(this.state) }
            // A Failure thrown by the expiry check becomes LoginEnterFailure; otherwise the
            // check's own result is the next action.
            input { try { interactor.checkExpiration(action.processId, action.expireAt) } catch (e: Failure) { Action.LoginEnterFailure(e) } }
        }
        is Action.Submit -> Out(state) { input { interactor.enterIdentifier(state.login, action.processId) } }
        is Action.EnterIdentifierSuccess -> {
            // Logged before the next step is shown; a null logger skips it.
            analyticsLogger?.onNewEvent(LoginEntered)
            effect(state, Effect.ShowNextStep(action.process, state.login))
        }
        is Action.LoginEnterFailure -> effect(state, Effect.ShowFailure(action.failure))
        Action.Expired -> effect(state, Effect.ShowExpireDialog)
        // RestartProcess keeps the state and only asks for ResetProcess.
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
    }

    private fun effect(state: State, effect: Effect) = Out<State, Action>(State.Content(state.login)) {
        input { showState(this.state) }
        input { showEffect(effect) }
    }
}
