/*
 * Builds the view model for the failure screen shown when auth finishing fails. Whatever class is
 * requested, it returns one RuntimeViewModel keyed by FEATURE_AUTH_FINISH_FAILURE. That view model
 * starts in State.Content with the given support-button flag and is built with an
 * AuthFinishingFailureBusinessLogic created from showEffect and source.
 */
package ru.evtatia.sdk.auth.finishing.failure.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class AuthFinishingFailureViewModelFactory(
    private val showSupportButton: Boolean
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked because modelClass is never inspected, so the returned object is
     * always this RuntimeViewModel whatever T is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RuntimeViewModel<AuthFinishingFailure.State, AuthFinishingFailure.Action, AuthFinishingFailure.Effect>(
            FEATURE_AUTH_FINISH_FAILURE,
            {
                Out(AuthFinishingFailure.State.Content(showSupportButton)) {
                    input { showState(state) }
                }
            },
            {
                AuthFinishingFailureBusinessLogic(
                    showEffect,
                    source
                )
            }
        ) as T
    }

    companion object {
        const val FEATURE_AUTH_FINISH_FAILURE = "AuthFinishingFailure"
    }
}
