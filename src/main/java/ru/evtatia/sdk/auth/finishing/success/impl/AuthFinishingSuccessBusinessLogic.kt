/*
 * Reducer of the successful-finish step, with its interactor and analytics hook. Load asks the
 * interactor for the account, and its Loaded result is returned from input as the next action.
 * Loaded logs the finish and emits Finish. The state stays as given throughout.
 */
package ru.evtatia.sdk.auth.finishing.success.impl

import ru.evtatia.sdk.auth.api.account.UserAccountRepository
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.*
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

interface AuthFinishingSuccessInteractor {
    suspend fun getAccount(accessToken: String): Action.Loaded
}

internal class AuthFinishingSuccessInteractorImpl(private val repository: UserAccountRepository) :
    AuthFinishingSuccessInteractor {
    /**
     * getOrNull turns any repository failure into a null account, so the flow still finishes with
     * just the token.
     */
    override suspend fun getAccount(accessToken: String) =
        Action.Loaded(accessToken, repository.getUserAccount(accessToken).getOrNull())
}

fun interface AuthFinishingAnalyticsLogger {
    fun onFinished()
}

/** Loads the token's account, then finishes with both. */
internal class AuthFinishingSuccessBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: AuthFinishingSuccessInteractor,
    private val analyticsLogger: AuthFinishingAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = Out(state) {
        input {
            when (action) {
                is Action.Load -> interactor.getAccount(action.accessToken)
                is Action.Loaded -> {
                    // Logged once per Loaded, before the Finish effect; a null logger skips it.
                    analyticsLogger?.onFinished()
                    showEffect(Effect.Finish(action.accessToken, action.account))
                }
            }
        }
    }
}
