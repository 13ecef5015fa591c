/*
 * Shows the finishing failure screen for the route's ProcessError. The error's type decides the
 * factory flag, and the mapped failure gives the message. The support phone and e-mail come from
 * the config.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** Support's contacts are offered where the error says only support can help. */
@Composable
internal fun AuthFinishingFailureContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val error = entryRoute<AuthRoute.AuthFinishingFailure>().error
    // The flag is true only for ErrorContactTechnicalSupport. Any other error still passes the
    // contacts, but with the flag false.
    AuthFinishingFailureController(
        viewModel(factory = AuthFinishingFailureViewModelFactory(error is ErrorContactTechnicalSupport)),
        config.supportPhone,
        config.supportEmail,
        resourceMapper.map(error.toFailure()),
        navigationActions,
    )
}
