package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.oauth.failure.impl.OauthFailureViewModelFactory
import ru.evtatia.sdk.auth.oauth.failure.presentation.OauthFailureController
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions

@Composable
internal fun oauthFailureScreen(navigation: DefaultNavigationActions) =
    OauthFailureController(viewModel(factory = OauthFailureViewModelFactory()), navigation)
