package ru.evtatia.sdk.auth.router.account

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** The code sent to the new e-mail; the change's end goes back to the profile. */
@Composable
@Suppress("UNUSED_PARAMETER")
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
) = EmailConfirmContent(
    resultData, remoteConfig, resourceMapper, config, navigation.ending(AccountChange.EMAIL, controller), controller, context,
    accountEntryActivityComponent,
)
