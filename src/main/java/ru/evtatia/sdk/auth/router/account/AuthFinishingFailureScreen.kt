package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** A change process that failed, with the way to support. */
@Composable
internal fun authFinishingFailureScreen(config: Config, resourceMapper: ResourceMapper, navigation: DefaultNavigationActions) =
    AuthFinishingFailureController(
        viewModel(factory = AuthFinishingFailureViewModelFactory(true)), config.supportPhone, config.supportEmail,
        resourceMapper.map(FeatureFailure(currentRoute<AuthRoute.AuthFinishingFailure>().error)), navigation,
    )
