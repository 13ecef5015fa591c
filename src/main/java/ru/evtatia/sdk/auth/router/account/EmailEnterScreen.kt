package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.email.enter.impl.*
import ru.evtatia.sdk.auth.email.enter.presentation.EmailEnterController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The new e-mail of an e-mail change. */
@Composable
internal fun emailEnterScreen(
    config: Config,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = with(accountEntryActivityComponent) {
    val interactor = EmailEnterInteractorImpl(loginRepository, serverTimeRepository)
    EmailEnterController(
        viewModel(factory = EmailEnterViewModelFactory(interactor, null)), currentRoute(), config, remoteConfig, resourceMapper, navigation,
    )
}
