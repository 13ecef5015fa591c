/*
 * Builds the account-selection view model as a RuntimeViewModel keyed by FEATURE_SELECT_ACCOUNT.
 * It starts from the Content state and runs its logic in a SelectAccountBusinessLogic that
 * receives the injected interactor and the optional analytics logger.
 */
package ru.evtatia.sdk.auth.select.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.select.SelectAccount
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class SelectAccountViewModelFactory(
    private val interactor: SelectAccountInteractor,
    private val analyticsLogger: SelectAccountAnalyticsLogger?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>
    ): T {
        val viewModel = RuntimeViewModel<SelectAccount.State, SelectAccount.Action, SelectAccount.Effect>(
            FEATURE_SELECT_ACCOUNT,
            {
                // The initial output is State.Content, and its input block passes that state to
                // showState.
                Out(SelectAccount.State.Content) {
                    input { showState(state) }
                }
            },
            {
                // showState, showEffect and source come from the lambda's receiver;
                // analyticsLogger may be null.
                SelectAccountBusinessLogic(
                    showState = showState,
                    showEffect = showEffect,
                    inputSource = source,
                    interactor = interactor,
                    analyticsLogger = analyticsLogger
                )
            }
        )
        // The cast is unchecked because T is erased, and this same view model type is returned
        // whatever modelClass asks for.
        return viewModel as T
    }

    companion object {
        const val FEATURE_SELECT_ACCOUNT = "SelectAccount"
    }
}
