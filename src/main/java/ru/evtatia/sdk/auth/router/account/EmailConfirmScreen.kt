package ru.evtatia.sdk.auth.router.account

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm
import ru.evtatia.sdk.auth.email.confirm.impl.*
import ru.evtatia.sdk.auth.email.confirm.presentation.EmailConfirmController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** The code sent to the new e-mail; the change's end goes back to the profile. initializer, if any, makes the view model. */
@Composable
internal fun emailConfirmScreen(
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
    initializer: (CreationExtras.() -> RuntimeViewModel<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>)?,
    context: Context,
) = with(accountEntryActivityComponent) {
    EmailConfirmController(
        initializer?.let { viewModel(initializer = it) }
            ?: viewModel(factory = EmailConfirmViewModelFactory(EmailConfirmInteractorImpl(loginRepository, serverTimeRepository), null)),
        currentRoute(), resultData, remoteConfig, resourceMapper, config, navigation.ending(AccountChange.EMAIL, controller),
    ) {
        controller.navigate(AuthRoute.ConfirmationHelp(context.getString(R.string.account_help_title), context.getString(R.string.account_help_text)))
    }
}
