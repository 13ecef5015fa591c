/*
 * Builds the Esia screen's runtime view model from an empty starting state. It gives the business
 * logic the hooks for showing state and effects.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

/** Класс для создания [RuntimeViewModel], используемый при инициализации экрана "Есиа" */
internal class EsiaViewModelFactoryImpl : ViewModelProvider.Factory {

    companion object {
        const val FEATURE = "Esia"
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val runtimeViewModel = RuntimeViewModel<Esia.State, Esia.Action, Esia.Effect>(
            FEATURE,
            {
                // The initial state is Esia.State.Empty, and the input block passes the current
                // state to showState.
                Out(Esia.State.Empty) {
                    input { showState(state) }
                }
            },
            {
                EsiaBusinessLogic(showState, showEffect, source)
            }
        )
        // modelClass is never consulted, so every request gets this RuntimeViewModel, and the
        // unchecked cast relies on the caller asking for a compatible type.
        return runtimeViewModel as T
    }
}
