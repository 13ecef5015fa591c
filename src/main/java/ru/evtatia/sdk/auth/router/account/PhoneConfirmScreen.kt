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
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
import ru.evtatia.sdk.auth.phone.confirm.impl.*
import ru.evtatia.sdk.auth.phone.confirm.presentation.PhoneConfirmController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** The code sent to the new phone; the change's end goes back to the profile. initializer, if any, makes the view model. */
@Composable
internal fun phoneConfirmScreen(
    config: Config,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
    initializer: (CreationExtras.() -> RuntimeViewModel<PhoneConfirm.State, PhoneConfirm.Action, PhoneConfirm.Effect>)?,
    context: Context,
) = with(accountEntryActivityComponent) {
    PhoneConfirmController(
        initializer?.let { viewModel(initializer = it) }
            ?: viewModel(factory = PhoneConfirmViewModelFactory(PhoneConfirmInteractorImpl(enrollmentRepository, serverTimeRepository), null)),
        currentRoute(), resultData, config.productType, resourceMapper, navigation.ending(AccountChange.PHONE, controller),
    ) {
        controller.navigate(AuthRoute.ConfirmationHelp(context.getString(R.string.account_help_title), context.getString(R.string.account_help_text)))
    }
}
