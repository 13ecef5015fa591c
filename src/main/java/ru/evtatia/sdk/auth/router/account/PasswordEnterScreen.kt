package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** The current password, asked before the password changes. */
@Composable
internal fun passwordEnterScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
) = PasswordEnterContent(config, resultData, resourceMapper, navigation, accountEntryActivityComponent)
