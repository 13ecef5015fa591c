package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.emailEnterViewModelFactory
import ru.evtatia.sdk.auth.email.enter.presentation.EmailEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun EmailEnterContent(
    config: Config,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    EmailEnterController(
        viewModel = viewModel(factory = component.emailEnterViewModelFactory),
        route = remember(entry) { entry.toRoute<AuthRoute.EmailEnter>() },
        config = config,
        remoteConfig = remoteConfig,
        resourceMapper = resourceMapper,
        navigationActions = navigationActions,
    )
}
