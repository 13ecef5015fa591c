/*
 * Hosts the password-entry step, creating its view model from the process id in this entry's route
 * and telling the controller whether the entry is currently resumed.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.password.enter.presentation.PasswordEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** Visible while its entry is resumed. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PasswordEnterContent(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val route = entryRoute<AuthRoute.PasswordEnter>()
    // Inside a NavHost the lifecycle owner is the back stack entry; collecting its state flow
    // recomposes on each change, so the flag below turns false when the entry drops below RESUMED,
    // as when another destination is on top, and true again on return.
    val state = LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState().value
    PasswordEnterController(
        viewModel(factory = component.passwordEnterViewModelFactory(route.processId)),
        route,
        config,
        state.isAtLeast(Lifecycle.State.RESUMED),
        resourceMapper,
        navigationActions,
    )
}
