/*
 * Implements account selection in two layers. The interactor turns a select or create request into
 * the next Effect, picking the enrollment or login repository by process type. The business logic
 * is a reducer from State and Action to Out: a request switches to Progress, logs an analytics
 * event, runs through the interactor and comes back as Action.Show, which returns to Content and
 * emits the effect. showState, showEffect and inputSource are the suspend links through which each
 * step yields its next Action.
 */
package ru.evtatia.sdk.auth.select.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.*
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.*
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.select.SelectAccount.*
import ru.evtatia.sdk.march.*

interface SelectAccountInteractor {
    suspend fun selectAccount(login: String, processType: ProcessType, processId: String, expireAt: OffsetDateTime?): Effect

    suspend fun createNewAccount(processType: ProcessType, processId: String): Effect
}

internal class SelectAccountInteractorImpl(
    private val login: LoginRepository,
    private val enrollment: EnrollmentRepository,
    private val serverTime: ServerTimeRepository,
) : SelectAccountInteractor {

    override suspend fun selectAccount(login: String, processType: ProcessType, processId: String, expireAt: OffsetDateTime?) = when {
        // The expiry check comes first, so an expired process opens the dialog without any
        // repository call; isAfter is false for equal times, so expireAt 12:00 against server time
        // 12:00 counts as expired.
        expireAt != null && !expireAt.isAfter(serverTime.getCurrentDateTime()) -> Effect.ShowExpireDialog
        // Only ENROLLMENT uses the enrollment repository; every other process type goes to the
        // login repository below.
        processType == ProcessType.ENROLLMENT -> enrollment.selectAccount(processId, login).fold(Effect::ShowEnrollmentStep, ::failed)
        else -> this.login.selectAccount(processId, login).fold(::loginStep, ::failed)
    }

    override suspend fun createNewAccount(processType: ProcessType, processId: String) =
        if (processType == ProcessType.ENROLLMENT) {
            enrollment.createAccount(processId).fold(Effect::ShowEnrollmentStep, ::failed)
        } else {
            // A new account made from a login process continues as a registration step.
            login.createAccount(processId).fold(Effect::ShowRegistrationStep, ::failed)
        }

    /**
     * An email-confirmation process after selecting an account is shown as password recovery; any
     * other login process is a plain login step.
     */
    private fun loginStep(process: LoginProcess) =
        if (process is LoginProcessConfirmEmail) Effect.ShowPasswordRecoveryStep(process) else Effect.ShowLoginStep(process)

    /**
     * Failures are cast to Failure; a Throwable of another type raises ClassCastException here.
     */
    private fun failed(e: Throwable) = Effect.ShowFailure(e as Failure)
}

class SelectAccountAnalyticsLogger(logger: AuthAnalyticsLogger) : AuthAnalyticsLogger by logger

internal class SelectAccountBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val inputSource: suspend () -> Action,
    private val interactor: SelectAccountInteractor,
    private val analyticsLogger: SelectAccountAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.SelectAccount -> work(state, AccountSelected) {
            interactor.selectAccount(action.login, action.currentProcessType, action.processId, action.expireAt)
        }
        is Action.CreateNewAccount -> work(state, NewAccountRequested) {
            interactor.createNewAccount(action.currentProcessType, action.processId)
        }
        is Action.SendAnalyticsForScreen -> {
            // Logging changes no state; the reducer then just waits for the next input.
            analyticsLogger?.onNewEvent(LoginStepShown("SelectAccount", action.currentProcess))
            Out(state) { input(inputSource) }
        }
        // State is kept; only ResetProcess is emitted to the screen.
        Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
        is Action.Show -> Out(State.Content) {
            input { showState(this.state) }
            input { showEffect(action.effect) }
        }
    }

    /**
     * The new state is Progress even when the request is skipped.
     */
    private fun work(state: State, event: AuthAnalyticsEvent, request: suspend () -> Effect) = Out<State, Action>(State.Progress) {
        // A second select or create while already in Progress is ignored: no log, no request, only
        // a wait for input. Example: a double tap sends two SelectAccount actions, and the second
        // returns here.
        if (state == State.Progress) return@Out input(inputSource)
        analyticsLogger?.onNewEvent(event)
        input { showState(this.state) }
        // The request's effect, or a caught Failure turned into ShowFailure, is wrapped in Show so
        // it passes back through invoke.
        input { Action.Show(try { request() } catch (e: Failure) { Effect.ShowFailure(e) }) }
    }
}
