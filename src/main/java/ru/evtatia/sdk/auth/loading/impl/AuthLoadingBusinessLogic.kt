/*
 * Reducer and interactor that start the auth process. Load enters Progress, shows it and asks the
 * interactor to start. The interactor's Started or Failed result is returned from input as the
 * next action. Started keeps the state and emits ShowNextStep; Failed moves to Error and shows it.
 */
package ru.evtatia.sdk.auth.loading.impl

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.loading.AuthLoading.*
import ru.evtatia.sdk.march.*

@Suppress("UNUSED_PARAMETER")
internal class AuthLoadingBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    source: suspend () -> Action,
    private val interactor: AuthLoadingInteractor,
    private val config: Config,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        Action.Load -> Out(State.Progress) {
            input { showState(State.Progress) }
            input { interactor.start(config.processType) }
        }
        is Action.Started -> Out(state) { input { showEffect(Effect.ShowNextStep(action.process)) } }
        is Action.Failed -> Out(State.Error(action.failure)) { input { showState(State.Error(action.failure)) } }
    }
}

internal interface AuthLoadingInteractor {
    suspend fun start(processType: Config.ProcessType): Action
}

internal class AuthLoadingInteractorImpl(
    private val loginRepository: LoginRepository,
    private val enrollmentRepository: EnrollmentRepository,
) : AuthLoadingInteractor {
    /**
     * The repository call runs inside retryWhileProcessing. Its outcome is folded into Started or
     * Failed, with the error cast to Failure.
     */
    override suspend fun start(processType: Config.ProcessType) = retryWhileProcessing<Process> {
        // ENROLLMENT starts an enrollment; every other process type starts a login.
        if (processType == Config.ProcessType.ENROLLMENT) enrollmentRepository.start() else loginRepository.start()
    }.fold({ Action.Started(it) }, { Action.Failed(it as Failure) })
}
