/*
 * Hosts the password-creation step: its interactor combines the enrollment and registration
 * repositories, and the controller gets the view model, the route inferred from its parameter
 * type, the resource mapper and navigation actions.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.*
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.password.create.*
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun PasswordCreateContent(
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    // A new interactor is built on each recomposition, but only the first factory, at view model
    // creation, uses one.
    val interactor = PasswordCreateInteractorImpl(component.enrollmentRepository, component.registrationRepository)
    PasswordCreateController(viewModel(factory = PasswordCreateViewModelFactory(interactor)), entryRoute(), resourceMapper, navigationActions)
}
