/*
 * Builds the view model for the QR auth failure screen: a RuntimeViewModel under FEATURE_NAME,
 * given one block whose output starts in the Content state and shows each state, and one that
 * creates QrAuthFailureBusinessLogic.
 */
package ru.evtatia.sdk.auth.qrAuth.failure.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

internal class QrAuthFailureViewModelFactory : ViewModelProvider.Factory {

    companion object {
        const val FEATURE_NAME = "QrAuthFailure"
    }

    /**
     * The cast is unchecked because a RuntimeViewModel is returned whatever modelClass is
     * requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RuntimeViewModel(
            FEATURE_NAME,
            {
                Out(QrAuthFailureContract.State.Content) {
                    input { showState(state) }
                }
            },
            {
                // The business logic gets showEffect and source, so effects go out through the
                // view model.
                QrAuthFailureBusinessLogic(showEffect, source)
            }
        ) as T
    }
}
