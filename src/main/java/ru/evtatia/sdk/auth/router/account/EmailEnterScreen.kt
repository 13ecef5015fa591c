package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The new e-mail of an e-mail change. */
@Composable
internal fun emailEnterScreen(
    config: Config,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
) = EmailEnterContent(config, remoteConfig, resourceMapper, navigation.ending(AccountChange.EMAIL, controller), accountEntryActivityComponent)
