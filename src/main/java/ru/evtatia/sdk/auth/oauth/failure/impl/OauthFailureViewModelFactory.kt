/*
 * Builds the view model for the OAuth failure feature as a RuntimeViewModel named by FEATURE_NAME.
 * Its first output carries the Content state, and its business logic is built with the runtime's
 * showEffect and source so it can emit effects and read input.
 */
package ru.evtatia.sdk.auth.oauth.failure.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

class OauthFailureViewModelFactory : ViewModelProvider.Factory {

    /**
     * Whatever class is asked for, a RuntimeViewModel is returned through an unchecked cast, so
     * callers must request a type it satisfies.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel(
            name = FEATURE_NAME,
            initOut = {
                Out(
                    state = OauthFailure.State.Content,
                    buildInput = {
                        input { source() }
                    }
                )
            },
            initBusinessLogic = {
                OauthFailureBusinessLogic(
                    showEffect = showEffect,
                    source = source,
                )
            },
        ) as T

    companion object {
        const val FEATURE_NAME: String = "OauthFailure"
    }
}
