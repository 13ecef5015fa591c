package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.phone.enter.impl.*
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
) = with(accountEntryActivityComponent) {
    val interactor = PhoneEnterInteractorImpl(enrollmentRepository, serverTimeRepository)
    PhoneEnterController(
        viewModel(factory = PhoneEnterViewModelFactory(interactor, null)), currentRoute(), config, null, resourceMapper, resultData,
        navigation.ending(AccountChange.PHONE, controller),
    ) {}
}
