/*
 * Hosts the OAuth-failure screen; the controller gets only a view model from a new factory and the
 * navigation actions, with no route or config.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.oauth.failure.impl.OauthFailureViewModelFactory
import ru.evtatia.sdk.auth.oauth.failure.presentation.OauthFailureController

@Composable
internal fun OauthFailureContent(navigationActions: DefaultNavigationActions) =
    OauthFailureController(viewModel(factory = OauthFailureViewModelFactory()), navigationActions)
