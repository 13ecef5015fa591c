/*
 * Wires the email-entry step: an interactor over the registration and server-time repositories
 * goes into a view model factory, and the controller gets the view model, this entry's route, both
 * configs, the resource mapper and navigation actions.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.*
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.email.enter.impl.*
import ru.evtatia.sdk.auth.email.enter.presentation.EmailEnterController
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun EmailEnterContent(
    config: Config,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val interactor = EmailEnterInteractorImpl(component.registrationRepository, component.serverTimeRepository)
    val factory = EmailEnterViewModelFactory(interactor, null)
    // entryRoute() has no type argument here, so Kotlin infers the route type from
    // EmailEnterController's parameter.
    EmailEnterController(viewModel(factory = factory), entryRoute(), config, remoteConfig, resourceMapper, navigationActions)
}
