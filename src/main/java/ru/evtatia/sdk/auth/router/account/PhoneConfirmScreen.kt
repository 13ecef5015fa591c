package ru.evtatia.sdk.auth.router.account

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** The code sent to the new phone; the change's end goes back to the profile. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun phoneConfirmScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
    initializer: (CreationExtras.() -> RuntimeViewModel<PhoneConfirm.State, PhoneConfirm.Action, PhoneConfirm.Effect>)?,
    context: Context,
) = PhoneConfirmContent(
    resultData, config, resourceMapper, navigation.ending(AccountChange.PHONE, controller), controller, context, accountEntryActivityComponent,
)
