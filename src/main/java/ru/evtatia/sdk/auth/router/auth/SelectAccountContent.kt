package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.selectAccountViewModelFactory
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.select.presentation.SelectAccountController
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun SelectAccountContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    SelectAccountController(
        viewModel = viewModel(factory = component.selectAccountViewModelFactory()),
        route = (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute<AuthRoute.SelectAccount>(),
        config = config,
        resourceMapper = resourceMapper,
        navigationActions = navigationActions,
    )
}
