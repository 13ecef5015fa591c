package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.presentation.AcceptTermsController
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.acceptTermsViewModelFactory
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun AcceptTermsContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    AcceptTermsController(
        viewModel = viewModel(factory = component.acceptTermsViewModelFactory),
        route = remember(entry) { entry.toRoute<AuthRoute.AcceptTerms>() },
        resourceMapper = resourceMapper,
        navigationActions = navigationActions,
    )
}
