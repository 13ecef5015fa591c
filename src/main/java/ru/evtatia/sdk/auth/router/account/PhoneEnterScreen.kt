package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.phoneEnterViewModelFactory
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.phone.enter.presentation.PhoneEnterController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The new phone of a phone change. */
@Composable
internal fun phoneEnterScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
) = PhoneEnterController(
    viewModel(factory = accountEntryActivityComponent.phoneEnterViewModelFactory()), entryRoute(), config, null, resourceMapper, resultData,
    navigation.ending(AccountChange.PHONE, controller),
) {}
