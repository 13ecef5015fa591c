package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.password.enter.impl.*
import ru.evtatia.sdk.auth.password.enter.presentation.PasswordEnterController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The current password, asked before the password changes. */
@Composable
internal fun passwordEnterScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = with(accountEntryActivityComponent) {
    val interactor = PasswordEnterInteractorImpl(loginRepository, serverTimeRepository, resultData)
    PasswordEnterController(
        viewModel(factory = PasswordEnterViewModelFactory(interactor, null)), currentRoute(), config, true, resourceMapper, navigation,
    )
}
