package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/** Support's contacts are offered where the error says only support can help. */
@Composable
internal fun AuthFinishingFailureContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val error = (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute<AuthRoute.AuthFinishingFailure>().error
    val viewModel: RuntimeViewModel<AuthFinishingFailure.State, AuthFinishingFailure.Action, AuthFinishingFailure.Effect> =
        viewModel(factory = AuthFinishingFailureViewModelFactory(error is ErrorContactTechnicalSupport))
    AuthFinishingFailureController(
        viewModel,
        config.supportPhone,
        config.supportEmail,
        resourceMapper.map(error.toFailure()),
        navigationActions,
    )
}
