/*
 * Creates the PasswordEnter RuntimeViewModel. It starts in State.Content with one command that
 * shows that state, and it builds a PasswordEnterBusinessLogic from the interactor, the optional
 * analytics logger and processId.
 */
package ru.evtatia.sdk.auth.password.enter.impl

import androidx.lifecycle.*
import ru.evtatia.sdk.auth.password.enter.PasswordEnter
import ru.evtatia.sdk.march.*

class PasswordEnterViewModelFactory(
    private val interactor: PasswordEnterInteractor,
    private val analyticsLogger: PasswordEnterAnalyticsLogger?,
    private val processId: String,
) : ViewModelProvider.Factory {

    // create ignores modelClass and casts the RuntimeViewModel to T, so callers must ask for that
    // type.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<PasswordEnter.State, PasswordEnter.Action, PasswordEnter.Effect>(
            "PasswordEnter",
            { Out(PasswordEnter.State.Content) { input { showState(state) } } },
            { PasswordEnterBusinessLogic(showState, showEffect, source, interactor, analyticsLogger, processId) },
        ) as T
}
