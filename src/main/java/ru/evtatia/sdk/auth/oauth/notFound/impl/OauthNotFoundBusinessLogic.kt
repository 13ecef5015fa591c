/*
 * Reducer, interactor and view model factory of the Oauth not-found step. ContinueByPhone enters
 * Progress and starts an enrollment through the interactor, whose Started or Fail result comes
 * back as the next action. contentWith returns both outcomes to Content, shows it, then emits
 * ShowProcess or ShowFailure. The factory starts in Content and shows it.
 */
package ru.evtatia.sdk.auth.oauth.notFound.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.*
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

interface OauthNotFoundInteractor {
    suspend fun startByPhone(): Action
}

internal class OauthNotFoundInteractorImpl(private val repository: EnrollmentRepository) : OauthNotFoundInteractor {
    /**
     * The repository's error is cast to Failure; this call is not wrapped in a retry.
     */
    override suspend fun startByPhone() =
        repository.start().fold({ Action.Started(it) }, { Action.Fail(it as Failure) })
}

/** By phone: a new process, whose first step is shown next; a failure stays here with its alert. */
internal class OauthNotFoundBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: OauthNotFoundInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action) = when (action) {
        Action.ContinueByPhone -> Out<State, Action>(State.Progress) {
            input { showState(State.Progress) }
            input { interactor.startByPhone() }
        }
        is Action.Started -> contentWith(Effect.ShowProcess(action.process))
        is Action.Fail -> contentWith(Effect.ShowFailure(action.failure))
    }

    /**
     * Content is shown before the effect, so a failure notice appears with the state already back
     * to Content.
     */
    private fun contentWith(effect: Effect) = Out<State, Action>(State.Content) {
        input { showState(State.Content) }
        input { showEffect(effect) }
    }
}

internal class OauthNotFoundViewModelFactory(private val interactor: OauthNotFoundInteractor) :
    ViewModelProvider.Factory {
    /**
     * modelClass is not looked at; the view model is cast to whatever T is asked for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = RuntimeViewModel<State, Action, Effect>(
        "OauthNotFound",
        { Out(State.Content) { input { showState(state) } } },
        { OauthNotFoundBusinessLogic(showState, showEffect, interactor) }
    ) as T
}
