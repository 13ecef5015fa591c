/*
 * Builds a RuntimeViewModel for the AuthFinishingSuccess feature, pairing a Progress starting
 * state with business logic that receives the injected interactor and optional analytics logger.
 */
package ru.evtatia.sdk.auth.finishing.success.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class AuthFinishingSuccessViewModelFactory(
    private val interactor: AuthFinishingSuccessInteractor,
    private val analyticsLogger: AuthFinishingAnalyticsLogger?
) : ViewModelProvider.Factory {

    companion object {
        const val FEATURE_NAME = "AuthFinishingSuccess"
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val model = RuntimeViewModel(
            FEATURE_NAME,
            {
                // Starts in Progress, and the input passes that state to showState.
                Out(AuthFinishingSuccess.State.Progress) {
                    input { showState(state) }
                }
            },
            {
                // showState, showEffect and source come from the lambda's receiver scope.
                AuthFinishingSuccessBusinessLogic(
                    showState,
                    showEffect,
                    source,
                    interactor,
                    analyticsLogger
                )
            }
        )
        // modelClass is not consulted, so every request gets this RuntimeViewModel through an
        // unchecked cast.
        return model as T
    }
}
