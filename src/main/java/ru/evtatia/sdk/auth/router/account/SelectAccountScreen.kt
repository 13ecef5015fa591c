package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.select.impl.*
import ru.evtatia.sdk.auth.select.presentation.SelectAccountController
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The account of the phone whose password changes. */
@Composable
internal fun selectAccountScreen(
    config: Config,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = with(accountEntryActivityComponent) {
    val interactor = SelectAccountInteractorImpl(loginRepository, enrollmentRepository, serverTimeRepository)
    SelectAccountController(
        viewModel(factory = SelectAccountViewModelFactory(interactor, null)), currentRoute(), config, resourceMapper, navigation,
    )
}
