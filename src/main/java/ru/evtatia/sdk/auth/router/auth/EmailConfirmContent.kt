package ru.evtatia.sdk.auth.router.auth

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.di.auth.emailConfirmViewModelFactory
import ru.evtatia.sdk.auth.email.confirm.presentation.EmailConfirmController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** "Не приходит письмо?" opens the help screen with its advice. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun EmailConfirmContent(
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    config: Config,
    navigationActions: DefaultNavigationActions,
    navController: NavHostController,
    context: Context,
    component: AuthEntryActivityComponent,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val route = remember(entry) { entry.toRoute<AuthRoute.EmailConfirm>() }
    EmailConfirmController(
        viewModel = viewModel(factory = component.emailConfirmViewModelFactory(route.nextResendFrom.value)),
        route = route,
        resourceMapper = resourceMapper,
        navigationActions = navigationActions,
        showHelp = {
            navController.navigate(
                AuthRoute.ConfirmationHelp(
                    context.getString(R.string.auth_email_help_title),
                    context.getString(R.string.auth_email_help_text),
                ),
            )
        },
    )
}
