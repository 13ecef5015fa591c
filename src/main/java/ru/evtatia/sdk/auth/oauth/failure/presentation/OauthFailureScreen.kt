/*
 * Oauth failure screen. The single domain state maps to a single UI state. The screen shows a
 * title, an explanation and one full-width button inside FinishingColumn, with a back button on
 * top.
 */
package ru.evtatia.sdk.auth.oauth.failure.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.FinishingColumn
import ru.evtatia.sdk.auth.finishing.WideButton
import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.State
import ru.evtatia.sdk.guiCompose.views.notice.Notice

sealed interface OauthFailureUiState {
    data object Content : OauthFailureUiState
}

fun mapToUiState(state: State): OauthFailureUiState = when (state) {
    State.Content -> OauthFailureUiState.Content
}

@Composable
fun OauthFailureScreen(
    uiState: OauthFailureUiState,
    noticeChannel: Channel<Notice>,
    onSendActionClicked: () -> Unit,
    onBackActionClicked: () -> Unit,
) {
    val title = stringResource(R.string.auth_oauth_failure_title)
    FinishingColumn(R.string.auth_step_back, onBackActionClicked, title, noticeChannel) {
        Text(stringResource(R.string.auth_oauth_failure_text))
        // This button is labelled with the close string and calls onSendActionClicked, while the
        // top button calls onBackActionClicked.
        WideButton(R.string.auth_phone_close, onSendActionClicked)
    }
}
