package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.password.create.impl.*
import ru.evtatia.sdk.auth.password.create.presentation.PasswordCreateController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The new password of a password change. */
@Composable
internal fun passwordCreateScreen(
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = with(accountEntryActivityComponent) {
    val interactor = PasswordCreateInteractorImpl(enrollmentRepository, serverTimeRepository)
    PasswordCreateController(
        viewModel(factory = PasswordCreateViewModelFactory(interactor, null)), currentRoute(), config, remoteConfig, resultData, resourceMapper,
        navigation,
    )
}
