/*
 * Hosts the phone-entry step. Its view model is keyed and made by the component's factory, its
 * route is decoded once per back stack entry, and the controller receives an OAuth link status
 * only when the entry directly below is OauthNotFound; the trailing callback pushes
 * IdentificationInfo.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.*
import ru.evtatia.sdk.auth.phone.enter.impl.PhoneEnterViewModelFactory
import ru.evtatia.sdk.auth.phone.enter.presentation.PhoneEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** Coming from OauthNotFound, the user is told that the social account will be linked to this phone. */
@Composable
internal fun PhoneEnterContent(
    resultData: ResultData,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    navController: NavHostController,
    component: AuthEntryActivityComponent,
) {
    // The store owner is the NavBackStackEntry inside a NavHost; used elsewhere, the cast throws.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // Only the immediately previous entry is checked: with OauthNotFound two steps down, or no
    // previous entry at all (null compared with true gives false), the status passed below is
    // null.
    val fromOauth = navController.previousBackStackEntry?.destination?.hasRoute<AuthRoute.OauthNotFound>() == true
    PhoneEnterController(
        viewModel<RuntimeViewModel<State, Action, Effect>>(
            key = PhoneEnterViewModelFactory.FEATURE_PHONE_ENTER,
            factory = component.phoneEnterViewModelFactory(),
        ),
        remember(entry) { entry.toRoute<AuthRoute.PhoneEnter>() },
        config,
        if (fromOauth) OauthResult.OauthLinkStatus.NOT_FOUND else null,
        resourceMapper,
        resultData,
        navigationActions,
    ) { navController.navigate(AuthRoute.IdentificationInfo) }
}
