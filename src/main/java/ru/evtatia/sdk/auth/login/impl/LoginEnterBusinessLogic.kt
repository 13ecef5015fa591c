package ru.evtatia.sdk.auth.login.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.analytics.LoginEntered
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.login.LoginEnter
import ru.evtatia.sdk.auth.login.LoginEnter.Action
import ru.evtatia.sdk.auth.login.LoginEnter.Effect
import ru.evtatia.sdk.auth.login.LoginEnter.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

interface LoginEnterInteractor {
    /** Submit while expireAt is after the server's time, else Expired. */
    suspend fun checkExpiration(processId: String, expireAt: OffsetDateTime): LoginEnter.Action

    /** EnterIdentifierSuccess with the next step, or LoginEnterFailure. */
    suspend fun enterIdentifier(value: String, processId: String): LoginEnter.Action
}

/** Hands the login step's events to the host's logger. */
class LoginEnterAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun loginEntered() = logger.onNewEvent(LoginEntered)
}

/**
 * While a request runs, typing is ignored; its answer shows the next step or the failure (also when
 * the server's time can't be had).
 */
internal class LoginEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: LoginEnterInteractor,
    private val analyticsLogger: LoginEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.LoginChanged ->
            if (state is State.Progress) Out(state) { input(source) } else show(State.Content(action.value))
        is Action.CheckExpiration -> Out(State.Progress(state.login)) {
            input { showState(this.state) }
            input {
                try {
                    interactor.checkExpiration(action.processId, action.expireAt)
                } catch (e: Failure) {
                    Action.LoginEnterFailure(e)
                }
            }
        }
        is Action.Submit -> Out(state) { input { interactor.enterIdentifier(state.login, action.processId) } }
        is Action.EnterIdentifierSuccess -> {
            analyticsLogger?.loginEntered()
            effect(state, Effect.ShowNextStep(action.process, state.login))
        }
        is Action.LoginEnterFailure -> effect(state, Effect.ShowFailure(action.failure))
        Action.Expired -> effect(state, Effect.ShowExpireDialog)
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
    }

    private fun show(state: State) = Out<State, Action>(state) { input { showState(this.state) } }

    /** Back to Content, then the effect. */
    private fun effect(state: State, effect: Effect) = Out<State, Action>(State.Content(state.login)) {
        input { showState(this.state) }
        input { showEffect(effect) }
    }
}
