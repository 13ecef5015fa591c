package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.*
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.AcceptTermsController
import ru.evtatia.sdk.auth.acceptTerms.impl.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun AcceptTermsContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) {
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val factory = AcceptTermsViewModelFactory(AcceptTermsInteractorImpl(component.enrollmentRepository), null)
    AcceptTermsController(viewModel(factory = factory), entry.toRoute(), resourceMapper, navigationActions)
}
