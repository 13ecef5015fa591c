/*
 * Composable that connects the OAuth failure runtime view model to its screen. A CloseScreen
 * effect cancels the auth process through navigation, and an exception posts an alert notice into
 * a channel the screen reads. Each state is mapped to a UI state before rendering.
 */
package ru.evtatia.sdk.auth.oauth.failure.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.Action
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.Effect
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.State
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
fun OauthFailureController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    // remember keeps one channel across recompositions, so alerts from the exception observer
    // reach the channel the screen was given.
    val noticeChannel = remember { Channel<Notice>() }

    viewModel.effects
        .observe { effect ->
            when (effect) {
                is Effect.CloseScreen -> navigationActions.cancelProcess()
            }
        }

    viewModel.exceptions
        .observe {
            noticeChannel.send(Notice.alert(context.getString(R.string.auth_default_error)))
        }

    // Content is shown until the view model's first state has been mapped.
    val uiState = viewModel.states
        .observeFlowAsUiState(
            initialState = OauthFailureUiState.Content,
            mapper = { mapToUiState(it) },
        )

    // Send goes through the view model as Exit, while back calls navigation directly without an
    // action.
    OauthFailureScreen(
        uiState = uiState.value,
        noticeChannel = noticeChannel,
        onSendActionClicked = { viewModel.handleAction(Action.Exit) },
        onBackActionClicked = navigationActions::back,
    )
}
