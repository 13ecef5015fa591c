package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.loginEnterViewModelFactory
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.login.presentation.LoginEnterController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The login of the account whose password changes; there is no registration from here. */
@Composable
internal fun loginEnterScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = LoginEnterController(
    viewModel(factory = accountEntryActivityComponent.loginEnterViewModelFactory()), entryRoute(), resultData, config, resourceMapper, navigation,
) {}
