/*
 * Hosts the step for a social account that was not found: its interactor wraps the component's
 * enrollment repository, and the controller gets the view model, this entry's OauthNotFound route,
 * the remote config, resource mapper and navigation actions. PhoneEnterContent checks whether this
 * destination is directly below it on the back stack.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundInteractorImpl
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundViewModelFactory
import ru.evtatia.sdk.auth.oauth.notFound.presentation.OauthNotFoundController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun OauthNotFoundContent(
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) = OauthNotFoundController(
    viewModel(factory = OauthNotFoundViewModelFactory(OauthNotFoundInteractorImpl(component.enrollmentRepository))),
    entryRoute<AuthRoute.OauthNotFound>(),
    remoteConfig,
    resourceMapper,
    navigationActions,
)
