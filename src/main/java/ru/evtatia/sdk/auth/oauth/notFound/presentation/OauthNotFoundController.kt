package ru.evtatia.sdk.auth.oauth.notFound.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.Action
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.Effect
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.State
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** The social account has no profile: go on by phone, or back. */
@Composable
fun OauthNotFoundController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.OauthNotFound,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    viewModel.effects.observe { effect ->
        when (effect) {
            is Effect.ShowProcess -> navigationActions.navigate(effect.process, route)
            is Effect.ShowFailure -> notices.noticeError(resourceMapper.map(effect.failure))
        }
    }
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    val state by viewModel.states.observeFlowAsUiState(State.Content) { it }

    OauthNotFoundScreen(
        title = resourceMapper.map(route.error.toFailure()),
        text = remoteConfig.sberIdUnboundDialogText,
        inProgress = state == State.Progress,
        notices = notices,
        onContinueByPhone = { viewModel.handleAction(Action.ContinueByPhone) },
        onBack = navigationActions::back,
    )
}
