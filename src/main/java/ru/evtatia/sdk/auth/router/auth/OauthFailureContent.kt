package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure
import ru.evtatia.sdk.auth.oauth.failure.impl.OauthFailureViewModelFactory
import ru.evtatia.sdk.auth.oauth.failure.presentation.OauthFailureController
import ru.evtatia.sdk.march.RuntimeViewModel

@Composable
internal fun OauthFailureContent(navigationActions: DefaultNavigationActions) {
    val viewModel: RuntimeViewModel<OauthFailure.State, OauthFailure.Action, OauthFailure.Effect> =
        viewModel(factory = OauthFailureViewModelFactory())
    OauthFailureController(viewModel, navigationActions)
}
