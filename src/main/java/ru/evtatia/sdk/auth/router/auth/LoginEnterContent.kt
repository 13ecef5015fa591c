/*
 * Hosts the login-entry step and hands the controller a callback that starts enrollment. The
 * component's enrollment repository is started in a coroutine, a resulting process is sent to
 * navigation with this route as the one left behind, and a failure shows a short default-error
 * toast.
 */
package ru.evtatia.sdk.auth.router.auth

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.login.presentation.LoginEnterController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** An unknown login, with auto-enrollment on, goes on to enrollment by phone. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun LoginEnterContent(
    resultData: ResultData,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    navController: NavHostController,
    component: AuthEntryActivityComponent,
) {
    val route = entryRoute<AuthRoute.LoginEnter>()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    LoginEnterController(viewModel(factory = component.loginEnterViewModelFactory()), route, resultData, config, resourceMapper, navigationActions) {
        // rememberCoroutineScope ties the job to this composition, so it is cancelled if the
        // screen leaves before start() returns; the Main dispatcher is needed for the toast and
        // for navigation.
        scope.launch(Dispatchers.Main) {
            component.enrollmentRepository.start()
                .onSuccess { navigationActions.navigate(it, route) }
                .onFailure { Toast.makeText(context, R.string.auth_default_error, Toast.LENGTH_SHORT).show() }
        }
    }
}
