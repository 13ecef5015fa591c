package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.confirmationHelp.impl.ConfirmationHelpViewModelFactory
import ru.evtatia.sdk.auth.confirmationHelp.presentation.ConfirmationHelpController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions

@Composable
internal fun confirmationHelpScreen(config: Config, navigation: DefaultNavigationActions) = ConfirmationHelpController(
    viewModel(factory = ConfirmationHelpViewModelFactory()), currentRoute(), config.confirmationHelpActionVisible, navigation,
)
