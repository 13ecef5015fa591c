/*
 * Builds the email-entry screen's view model as a RuntimeViewModel keyed by a feature name. The
 * first block supplies the starting Content state, and the second wires EmailEnterBusinessLogic to
 * the runtime's callbacks and the factory's dependencies.
 */
package ru.evtatia.sdk.auth.email.enter.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.email.enter.EmailEnter
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

/**
 * Email enter view model factory.
 */
class EmailEnterViewModelFactory(
    private val interactor: BaseEmailEnterInteractor,
    private val analyticsLogger: EmailEnterAnalyticsLogger?,
) : ViewModelProvider.Factory {

    /**
     * The modelClass argument is ignored, so callers must request a type that RuntimeViewModel
     * satisfies.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RuntimeViewModel(
            FEATURE_EMAIL_ENTER,
            {
                // Saving the outer receiver keeps showState reachable inside the nested block,
                // where this may mean another receiver.
                val dependencies = this
                Out(EmailEnter.State.Content()) {
                    // Shows the initial state as soon as the runtime starts
                    input { dependencies.showState(state) }
                }
            },
            {
                // The analytics logger may be null and is passed through unchanged.
                EmailEnterBusinessLogic(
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

        const val FEATURE_EMAIL_ENTER = "EmailEnter"

    }
}
