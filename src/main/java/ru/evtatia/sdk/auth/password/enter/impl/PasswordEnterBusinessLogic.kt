/*
 * Checks the password step's expiry and sends passwords and recovery requests through the login
 * repository, each answered as an effect. The business logic shows Progress around each request
 * and returns its effect as Show, which brings the state back to Content. Analytics events are
 * logged when a request starts or a screen is reported.
 */
package ru.evtatia.sdk.auth.password.enter.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.*
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.password.enter.PasswordEnter.*
import ru.evtatia.sdk.march.*

interface PasswordEnterInteractor {
    suspend fun enterPassword(password: String, processId: String, expireAt: OffsetDateTime): Effect

    suspend fun recoverPassword(processId: String): Effect
}

internal class PasswordEnterInteractorImpl(
    private val login: LoginRepository,
    private val serverTime: ServerTimeRepository,
) : PasswordEnterInteractor {

    override suspend fun enterPassword(password: String, processId: String, expireAt: OffsetDateTime) =
        if (!expireAt.isAfter(serverTime.getCurrentDateTime())) {
            Effect.ShowExpireDialog
        } else {
            login.enterPassword(processId, password).fold(Effect::ShowNextStep) { Effect.ShowFailure(it as Failure) }
        }

    override suspend fun recoverPassword(processId: String) = login.recoverPassword(processId).fold(Effect::ShowNextStep) {
        // Only the support error becomes SendEmail; any other failure becomes ShowFailure.
        if ((it as? FeatureFailure)?.error == ErrorContactTechnicalSupport) Effect.SendEmail else Effect.ShowFailure(it as Failure)
    }
}

class PasswordEnterAnalyticsLogger(logger: AuthAnalyticsLogger) : AuthAnalyticsLogger by logger

internal class PasswordEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PasswordEnterInteractor,
    private val analyticsLogger: PasswordEnterAnalyticsLogger?,
    private val processId: String,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.CheckExpiration -> work(state, PasswordEntered) {
            interactor.enterPassword(action.password, action.processId, action.expireAt)
        }
        Action.PasswordRecovery -> work(state, PasswordRecoveryRequested) { interactor.recoverPassword(processId) }
        is Action.SendAnalyticsForScreen -> {
            analyticsLogger?.onNewEvent(LoginStepShown("PasswordEnter", action.processType))
            Out(state) { input(source) }
        }
        // The state stays as it is; only the reset effect is passed on.
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        is Action.Show -> Out(State.Content) {
            input { showState(this.state) }
            input { showEffect(action.effect) }
        }
        is Action.PasswordChanged -> Out(state) { input(source) }
    }

    private fun work(state: State, event: AuthAnalyticsEvent, request: suspend () -> Effect) = Out<State, Action>(State.Progress) {
        // While a request is running, a second one is dropped without logging, and the machine
        // waits for the next action.
        if (state == State.Progress) return@Out input(source)
        analyticsLogger?.onNewEvent(event)
        input { showState(this.state) }
        // A Failure thrown by the request becomes ShowFailure, so either way the result returns as
        // Show.
        input { Action.Show(try { request() } catch (e: Failure) { Effect.ShowFailure(e) }) }
    }
}
