package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.auth.*

/** The password changed: the activity ends (result 100) or signs in again. */
@Composable
internal fun passwordFinishScreen(config: Config, navigation: DefaultNavigationActions, accountEntryActivityComponent: AccountEntryActivityComponent) =
    PasswordFinishContent(config, navigation, accountEntryActivityComponent)
