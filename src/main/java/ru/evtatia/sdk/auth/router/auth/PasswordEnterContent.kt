package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.passwordEnterViewModelFactory
import ru.evtatia.sdk.auth.password.enter.presentation.PasswordEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The password step; it counts as visible while its entry is resumed, i.e. on top and settled. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PasswordEnterContent(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val route = entry.toRoute<AuthRoute.PasswordEnter>()
    PasswordEnterController(
        viewModel = viewModel(factory = component.passwordEnterViewModelFactory(route.processId)),
        route = route,
        config = config,
        isVisible = entry.lifecycle.currentStateFlow.collectAsState().value.isAtLeast(Lifecycle.State.RESUMED),
        resourceMapper = resourceMapper,
        navigationActions = navigationActions,
    )
}
