/*
 * Hosts the phone-confirmation step and gives the controller a help callback that pushes the
 * ConfirmationHelp route. The view model is keyed and made by the component's factory, and the
 * PhoneConfirm route is decoded from the back stack entry once per entry.
 */
package ru.evtatia.sdk.auth.router.auth

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.*
import ru.evtatia.sdk.auth.phone.confirm.impl.PhoneConfirmViewModelFactory
import ru.evtatia.sdk.auth.phone.confirm.presentation.PhoneConfirmController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

@Composable
internal fun PhoneConfirmContent(
    resultData: ResultData,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    navController: NavHostController,
    context: Context,
    component: AuthEntryActivityComponent,
) {
    // Inside a NavHost destination the view model store owner is the NavBackStackEntry; anywhere
    // else this cast throws ClassCastException.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    PhoneConfirmController(
        viewModel<RuntimeViewModel<State, Action, Effect>>(
            key = PhoneConfirmViewModelFactory.FEATURE_PHONE_CONFIRM,
            factory = component.phoneConfirmViewModelFactory(),
        ),
        remember(entry) { entry.toRoute<AuthRoute.PhoneConfirm>() },
        resultData,
        config.productType,
        resourceMapper,
        navigationActions,
    ) {
        // The help title and text are resolved here and carried inside the route, so the help
        // screen receives them through its own entry.
        val help = AuthRoute.ConfirmationHelp(context.getString(R.string.auth_phone_help), context.getString(R.string.auth_phone_help_text))
        navController.navigate(help)
    }
}
