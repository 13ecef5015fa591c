package ru.evtatia.sdk.auth.select.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.AccountSelected
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.analytics.NewAccountRequested
import ru.evtatia.sdk.auth.analytics.SelectAccountShown
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmEmail
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.select.SelectAccount.Action
import ru.evtatia.sdk.auth.select.SelectAccount.Effect
import ru.evtatia.sdk.auth.select.SelectAccount.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

interface SelectAccountInteractor {
    /** Expired once the server's time has reached expireAt; a null expireAt never expires. */
    suspend fun selectAccount(login: String, processType: ProcessType, processId: String, expireAt: OffsetDateTime?): Action

    suspend fun createNewAccount(processType: ProcessType, processId: String, prefilledEmail: String?): Action
}

/** An enrollment goes on in its own process; a login (or any other) process in the login family. */
internal class SelectAccountInteractorImpl(
    private val loginRepository: LoginRepository,
    private val enrollmentRepository: EnrollmentRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : SelectAccountInteractor {

    override suspend fun selectAccount(login: String, processType: ProcessType, processId: String, expireAt: OffsetDateTime?): Action = when {
        expireAt != null && !expireAt.isAfter(serverTimeRepository.getCurrentDateTime()) -> Action.Expired
        processType == ProcessType.ENROLLMENT -> enrollmentRepository.selectAccount(processId, login).fold(Action::EnrollmentStep, ::failed)
        else -> loginRepository.selectAccount(processId, login).fold(Action::LoginStep, ::failed)
    }

    override suspend fun createNewAccount(processType: ProcessType, processId: String, prefilledEmail: String?): Action =
        if (processType == ProcessType.ENROLLMENT) {
            enrollmentRepository.createAccount(processId).fold(Action::EnrollmentStep, ::failed)
        } else {
            loginRepository.createAccount(processId, prefilledEmail).fold(Action::RegistrationStep, ::failed)
        }

    private fun failed(e: Throwable) = Action.Failed(e as Failure)
}

/** Hands the select step's events to the host's logger. */
class SelectAccountAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun screenShown(processType: ProcessType) = logger.onNewEvent(SelectAccountShown(processType))
    fun accountSelected() = logger.onNewEvent(AccountSelected)
    fun newAccountRequested() = logger.onNewEvent(NewAccountRequested)
}

internal class SelectAccountBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val inputSource: suspend () -> Action,
    private val interactor: SelectAccountInteractor,
    private val analyticsLogger: SelectAccountAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.SelectAccount -> work(state) {
            analyticsLogger?.accountSelected()
            interactor.selectAccount(action.login, action.currentProcessType, action.processId, action.eTag)
        }
        is Action.CreateNewAccount -> work(state) {
            analyticsLogger?.newAccountRequested()
            interactor.createNewAccount(action.currentProcessType, action.processId, action.prefilledEmail)
        }
        is Action.SendAnalyticsForScreen -> {
            analyticsLogger?.screenShown(action.currentProcess)
            Out(state) { input(inputSource) }
        }
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        Action.Expired -> effect(Effect.ShowExpireDialog)
        is Action.Failed -> effect(Effect.ShowFailure(action.failure))
        is Action.EnrollmentStep -> effect(Effect.ShowEnrollmentStep(action.process))
        is Action.RegistrationStep -> effect(Effect.ShowRegistrationStep(action.process))
        is Action.LoginStep -> effect(
            if (action.process is LoginProcessConfirmEmail) Effect.ShowPasswordRecoveryStep(action.process)
            else Effect.ShowLoginStep(action.process)
        )
    }

    /** One request at a time: a click while one runs is dropped. A failed request is shown. */
    private fun work(state: State, request: suspend () -> Action): Out<State, Action> =
        if (state == State.Progress) {
            Out(state) { input(inputSource) }
        } else {
            Out(State.Progress) {
                input { showState(this.state) }
                input { try { request() } catch (e: Failure) { Action.Failed(e) } }
            }
        }

    private fun effect(effect: Effect) = Out<State, Action>(State.Content) {
        input { showState(this.state) }
        input { showEffect(effect) }
    }
}
