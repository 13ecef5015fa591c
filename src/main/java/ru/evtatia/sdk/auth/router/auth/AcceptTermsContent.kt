/*
 * Shows the terms-acceptance step. It builds the view model from the enrollment repository, with
 * null as the factory's second argument. It hands that view model, the entry's route and the
 * navigation actions to the controller.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.AcceptTermsController
import ru.evtatia.sdk.auth.acceptTerms.impl.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun AcceptTermsContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val factory = AcceptTermsViewModelFactory(AcceptTermsInteractorImpl(component.enrollmentRepository), null)
    AcceptTermsController(viewModel(factory = factory), entryRoute(), resourceMapper, navigationActions)
}
