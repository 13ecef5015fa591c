/*
 * Screen of the Oauth not-found step. It forwards ShowProcess to navigation with the current
 * route. ShowFailure and any view model exception become error notices on a remembered channel. It
 * shows the mapped route error as the title, a text from remote config or a default, and a
 * by-phone button usable only in Content.
 */
package ru.evtatia.sdk.auth.oauth.notFound.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.finishing.FinishingColumn
import ru.evtatia.sdk.auth.finishing.WideButton
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** The social account has no profile: go on by phone, or back. The host may give its own text. */
@Composable
fun OauthNotFoundController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.OauthNotFound,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    // remember keeps one channel across recompositions, so the effect handlers and NoticeHost
    // share it.
    val notices = remember { Channel<Notice>() }
    viewModel.effects.observe { effect ->
        when (effect) {
            is Effect.ShowProcess -> navigationActions.navigate(effect.process, route)
            is Effect.ShowFailure -> notices.noticeError(resourceMapper.map(effect.failure))
        }
    }
    // Any exception reported by the view model gets the same generic error text, whatever its
    // cause.
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    // Until a state arrives, the screen assumes Content, so the button starts enabled.
    val state by viewModel.states.observeFlowAsUiState(State.Content) { it }

    val title = resourceMapper.map(route.error.toFailure())
    FinishingColumn(R.string.auth_step_back, navigationActions::back, title, notices) {
        Text(remoteConfig.sberIdUnboundDialogText ?: stringResource(R.string.auth_oauth_not_found_text))
        val byPhone = { viewModel.handleAction(Action.ContinueByPhone) }
        // Disabled in Progress, so a second tap cannot start another enrollment while one is
        // pending.
        WideButton(R.string.auth_oauth_not_found_by_phone, byPhone, state == State.Content)
    }
}
