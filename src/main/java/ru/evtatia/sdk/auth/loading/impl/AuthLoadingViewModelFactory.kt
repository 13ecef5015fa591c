/*
 * Builds the view model for the auth loading screen. create never reads modelClass and returns a
 * RuntimeViewModel under the feature name, cast unchecked to T. The first lambda starts the screen
 * in Progress and sets up an input that passes state to showState. The second builds the business
 * logic from the runtime's showState, showEffect and source, plus the injected interactor and
 * config.
 */
package ru.evtatia.sdk.auth.loading.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.loading.AuthLoading
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

internal class AuthLoadingViewModelFactory(
    private val interactor: AuthLoadingInteractor,
    private val config: Config
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked, so the caller must request a class that RuntimeViewModel can be
     * assigned to.
     */
    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<AuthLoading.State, AuthLoading.Action, AuthLoading.Effect>(
            FEATURE_AUTH_LOADING,
            {
                Out(AuthLoading.State.Progress) {
                    input { showState(state) }
                }
            },
            {
                AuthLoadingBusinessLogic(
                    showState = showState,
                    showEffect = showEffect,
                    source = source,
                    interactor = interactor,
                    config = config
                )
            }
        ) as T

    companion object {
        const val FEATURE_AUTH_LOADING = "AuthLoading"
    }
}
