package ru.evtatia.sdk.auth.password.enter.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.analytics.PasswordEnterShown
import ru.evtatia.sdk.auth.analytics.PasswordEntered
import ru.evtatia.sdk.auth.analytics.PasswordRecoveryRequested
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.password.enter.PasswordEnter.Action
import ru.evtatia.sdk.auth.password.enter.PasswordEnter.Effect
import ru.evtatia.sdk.auth.password.enter.PasswordEnter.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

interface PasswordEnterInteractor {
    /** Submit while expireAt is after the server's time, else Expired. */
    suspend fun checkExpiration(password: String, processId: String, expireAt: OffsetDateTime): Action

    suspend fun enterPassword(password: String, processId: String): Action

    suspend fun recoverPassword(processId: String): Action
}

internal class PasswordEnterInteractorImpl(
    private val loginRepository: LoginRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : PasswordEnterInteractor {

    override suspend fun checkExpiration(password: String, processId: String, expireAt: OffsetDateTime): Action =
        if (expireAt.isAfter(serverTimeRepository.getCurrentDateTime())) Action.Submit(password, processId) else Action.Expired

    override suspend fun enterPassword(password: String, processId: String): Action =
        loginRepository.enterPassword(processId, password).fold(Action::NextStep) { Action.Failed(it as Failure) }

    override suspend fun recoverPassword(processId: String): Action =
        loginRepository.recoverPassword(processId).fold(Action::NextStep) { Action.Failed(it as Failure) }
}

/** Hands the password step's events to the host's logger. */
class PasswordEnterAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun screenShown(processType: ProcessType) = logger.onNewEvent(PasswordEnterShown(processType))
    fun passwordEntered() = logger.onNewEvent(PasswordEntered)
    fun recoveryRequested() = logger.onNewEvent(PasswordRecoveryRequested)
}

/**
 * Submits the password of processId's step, or asks for its recovery; a recovery the server can't
 * make (contactTechnicalSupport) becomes a letter to support.
 */
internal class PasswordEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PasswordEnterInteractor,
    private val analyticsLogger: PasswordEnterAnalyticsLogger?,
    private val processId: String,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.PasswordChanged ->
            if (state is State.Progress) wait(state) else Out(State.Content(action.password)) { input { showState(this.state) } }
        is Action.CheckExpiration -> work(state) { interactor.checkExpiration(action.password, action.processId, action.expireAt) }
        is Action.Submit -> Out(state) {
            input {
                analyticsLogger?.passwordEntered()
                interactor.enterPassword(action.password, action.processId)
            }
        }
        Action.PasswordRecovery -> work(state) {
            analyticsLogger?.recoveryRequested()
            interactor.recoverPassword(processId)
        }
        is Action.SendAnalyticsForScreen -> {
            analyticsLogger?.screenShown(action.processType)
            wait(state)
        }
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        Action.Expired -> effect(state, Effect.ShowExpireDialog)
        is Action.NextStep -> effect(state, Effect.ShowNextStep(action.process))
        is Action.Failed -> effect(
            state,
            if ((action.failure as? FeatureFailure)?.error == ErrorContactTechnicalSupport) Effect.SendEmail
            else Effect.ShowFailure(action.failure)
        )
    }

    private fun wait(state: State) = Out<State, Action>(state) { input(source) }

    /** One request at a time: an action that asks for another while one runs is dropped. A failed request is shown. */
    private fun work(state: State, request: suspend () -> Action) =
        if (state is State.Progress) {
            wait(state)
        } else {
            Out<State, Action>(State.Progress(state.password)) {
                input { showState(this.state) }
                input { try { request() } catch (e: Failure) { Action.Failed(e) } }
            }
        }

    private fun effect(state: State, effect: Effect) = Out<State, Action>(State.Content(state.password)) {
        input { showState(this.state) }
        input { showEffect(effect) }
    }
}
