package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.router.auth.*

@Composable
internal fun confirmationHelpScreen(config: Config, navigation: DefaultNavigationActions) = ConfirmationHelpContent(config, navigation)
