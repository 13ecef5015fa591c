/*
 * Builds the AcceptTerms screen's view model as a RuntimeViewModel. The first lambda starts output
 * in the Content state and forwards each state to showState. The second lambda builds the business
 * logic from the runtime's showState, showEffect and source, plus the interactor and the optional
 * analytics logger.
 */
package ru.evtatia.sdk.auth.acceptTerms.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

internal class AcceptTermsViewModelFactory(
    private val interactor: AcceptTermsInteractor,
    private val analyticsLogger: AcceptTermsAnalyticsLogger?
) : ViewModelProvider.Factory {

    /**
     * modelClass is ignored. Whatever class is requested, a RuntimeViewModel comes back,
     * unchecked-cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RuntimeViewModel(
            FEATURE_NAME,
            {
                // Keeps the outer receiver so the nested input block can call its showState.
                val dependencies = this
                Out(AcceptTerms.State.Content) {
                    input { dependencies.showState(state) }
                }
            },
            {
                AcceptTermsBusinessLogic(
                    showState = showState,
                    showEffect = showEffect,
                    source = source,
                    interactor = interactor,
                    analyticsLogger = analyticsLogger
                )
            }
        ) as T
    }

    companion object {
        const val FEATURE_NAME = "AcceptTerms"
    }
}
