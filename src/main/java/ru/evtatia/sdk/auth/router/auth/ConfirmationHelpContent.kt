package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp
import ru.evtatia.sdk.auth.confirmationHelp.impl.ConfirmationHelpViewModelFactory
import ru.evtatia.sdk.auth.confirmationHelp.presentation.ConfirmationHelpController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.march.RuntimeViewModel

@Composable
internal fun ConfirmationHelpContent(
    config: Config,
    navigationActions: DefaultNavigationActions,
) {
    val viewModel: RuntimeViewModel<ConfirmationHelp.State, ConfirmationHelp.Action, ConfirmationHelp.Effect> =
        viewModel(factory = ConfirmationHelpViewModelFactory())
    ConfirmationHelpController(
        viewModel,
        (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute<AuthRoute.ConfirmationHelp>(),
        config.confirmationHelpActionVisible,
        navigationActions,
    )
}
