package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.password.finish.impl.PasswordFinishViewModelFactory
import ru.evtatia.sdk.auth.password.finish.presentation.PasswordFinishController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions

/** The password changed: the activity ends (result 100) or signs in again. */
@Composable
internal fun passwordFinishScreen(
    config: Config,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = PasswordFinishController(
    viewModel(factory = PasswordFinishViewModelFactory(null)), currentRoute(), config, navigation,
)
