/*
 * Builds the confirmation-help step for the current back stack entry: the controller gets a view
 * model from a new factory, the ConfirmationHelp route read from this entry, the Config flag for
 * whether the help action is visible, and the navigation actions it reports to.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.confirmationHelp.impl.ConfirmationHelpViewModelFactory
import ru.evtatia.sdk.auth.confirmationHelp.presentation.ConfirmationHelpController
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.router.AuthRoute

@Composable
internal fun ConfirmationHelpContent(config: Config, navigationActions: DefaultNavigationActions) =
    ConfirmationHelpController(
        viewModel(factory = ConfirmationHelpViewModelFactory()),
        entryRoute<AuthRoute.ConfirmationHelp>(),
        config.confirmationHelpActionVisible,
        navigationActions,
    )
