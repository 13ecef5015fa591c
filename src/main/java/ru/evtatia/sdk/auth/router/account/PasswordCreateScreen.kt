package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.auth.*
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
) = PasswordCreateContent(resultData, remoteConfig, config, resourceMapper, navigation, accountEntryActivityComponent)
