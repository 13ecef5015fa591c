/*
 * Builds the login entry view model the same way. create returns a RuntimeViewModel cast to T
 * whatever modelClass asks for. It starts from a default Content state, with an input that passes
 * state to showState. The business logic gets the runtime's showState, showEffect and source, plus
 * the interactor and an analytics logger that may be null.
 */
package ru.evtatia.sdk.auth.login.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.login.LoginEnter
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class LoginEnterViewModelFactory(
    private val interactor: LoginEnterInteractor,
    private val analyticsLogger: LoginEnterAnalyticsLogger?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<LoginEnter.State, LoginEnter.Action, LoginEnter.Effect>(
            FEATURE_LOGIN_ENTER,
            {
                Out(LoginEnter.State.Content()) {
                    input { showState(state) }
                }
            },
            {
                // The arguments are positional, so their order must match the parameter order of
                // LoginEnterBusinessLogic.
                LoginEnterBusinessLogic(
                    showState,
                    showEffect,
                    source,
                    interactor,
                    analyticsLogger
                )
            }
        ) as T

    companion object {
        const val FEATURE_LOGIN_ENTER = "LoginEnter"
    }
}
