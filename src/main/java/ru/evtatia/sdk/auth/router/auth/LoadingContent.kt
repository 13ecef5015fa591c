/*
 * Hosts the loading step: a keyed view model from the component's factory, an effect observer that
 * turns ShowNextStep into navigation, a UI state mapped from the state flow, and a guarded first
 * Load.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.loading.AuthLoading.*
import ru.evtatia.sdk.auth.loading.impl.AuthLoadingViewModelFactory
import ru.evtatia.sdk.auth.loading.presentation.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.*

/** Starts the process once (not again after recreation) and opens its first step. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun LoadingContent(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    // The explicit key stores this view model under FEATURE_AUTH_LOADING in the entry's store; the
    // component's factory is used only when it is first created.
    val viewModel = viewModel<RuntimeViewModel<State, Action, Effect>>(
        key = AuthLoadingViewModelFactory.FEATURE_AUTH_LOADING,
        factory = component.authLoadingViewModelFactory(config),
    )
    // rememberSaveable keeps the flag through configuration change and process recreation, which
    // is what stops a recreated screen from sending Load again.
    var started by rememberSaveable { mutableStateOf(false) }
    viewModel.effects.observe {
        when (it) {
            is Effect.ShowNextStep -> navigationActions.navigate(it.process, AuthRoute.AuthLoading())
        }
    }
    // Until the first state arrives from the flow, the screen shows Progress.
    val uiState by viewModel.states.observeFlowAsUiState(AuthLoadingUiState.Progress) { it.mapToUiState(resourceMapper) }
    // The retry callback sends Load directly, without the started flag; the other callback ends
    // the whole flow.
    AuthLoadingScreen(uiState, { viewModel.handleAction(Action.Load) }, navigationActions::cancelProcess)
    LaunchedEffect(Unit) {
        if (!started) {
            started = true
            viewModel.handleAction(Action.Load)
        }
    }
}
