/*
 * Builds the ConfirmationHelp view model as a RuntimeViewModel. One lambda starts in State.Content
 * and forwards each new state to showState. The other builds ConfirmationHelpBusinessLogic on the
 * showEffect and source it is given.
 */
package ru.evtatia.sdk.auth.confirmationHelp.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class ConfirmationHelpViewModelFactory : ViewModelProvider.Factory {

    companion object {
        const val FEATURE_NAME = "ConfirmationHelp"
    }

    /**
     * modelClass is ignored: every request gets this RuntimeViewModel, cast unchecked to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel(
            FEATURE_NAME,
            {
                // Captured under a name because `this` inside the nested Out and input lambdas may
                // point to another receiver.
                val dependencies = this
                Out(ConfirmationHelp.State.Content) {
                    input { dependencies.showState(state) }
                }
            },
            {
                // Business logic sees only the effect sink and source.
                ConfirmationHelpBusinessLogic(
                    showEffect = showEffect,
                    source = source
                )
            }
        ) as T
}
