package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.*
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
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val interactor = EmailEnterInteractorImpl(component.registrationRepository, component.serverTimeRepository)
    val factory = EmailEnterViewModelFactory(interactor, null)
    EmailEnterController(viewModel(factory = factory), entry.toRoute(), config, remoteConfig, resourceMapper, navigationActions)
}
