/*
 * Wires the email-confirmation step: the EmailConfirm route is read from this entry, an interactor
 * over the component's login repository and the route's next-resend value go into a view model
 * factory, and the controller gets the view model, route, resource mapper and navigation actions.
 */
package ru.evtatia.sdk.auth.router.auth

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.*
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.email.confirm.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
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
    val route = entryRoute<AuthRoute.EmailConfirm>()
    val interactor = EmailConfirmInteractorImpl(component.loginRepository)
    // viewModel() uses the factory only when this entry has no view model yet, so nextResendFrom
    // is read once, at creation; factories built on later recompositions are not used.
    val factory = EmailConfirmViewModelFactory(interactor, route.nextResendFrom.value)
    EmailConfirmController(viewModel(factory = factory), route, resourceMapper, navigationActions)
}
