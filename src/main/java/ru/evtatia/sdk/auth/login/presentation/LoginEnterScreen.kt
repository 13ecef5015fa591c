/*
 * Login-entry screen and the StepScreen layout it sits in. mapToUiState always gives Content,
 * marking progress when the domain state is Progress. The screen disables the field and Next while
 * in progress or before Content arrives, and Next also needs a non-blank login.
 */
package ru.evtatia.sdk.auth.login.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.login.LoginEnter
import ru.evtatia.sdk.guiCompose.views.notice.*

internal sealed interface LoginEnterUiState {
    data object Init : LoginEnterUiState
    data class Content(val login: String, val progress: Boolean) : LoginEnterUiState
}

internal fun mapToUiState(state: LoginEnter.State): LoginEnterUiState =
    LoginEnterUiState.Content(state.login, state is LoginEnter.State.Progress)

/**
 * Like FinishingColumn, but the top is a Row slot, the title is a string resource and the notice
 * host is always present.
 */
@Composable
internal fun StepScreen(notices: Channel<Notice>, title: Int, top: @Composable RowScope.() -> Unit, body: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Row(content = top)
            Text(stringResource(title), style = MaterialTheme.typography.headlineSmall)
            body()
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
internal fun LoginEnterScreen(
    uiState: LoginEnterUiState,
    noticeChannel: Channel<Notice>,
    onBackClick: () -> Unit,
    onLoginValueChange: (String) -> Unit,
    onNextClick: () -> Unit,
) {
    val content = uiState as? LoginEnterUiState.Content
    // True only for Content that is not in progress; Init gives null, so the field and the button
    // stay disabled.
    val enabled = content?.progress == false
    StepScreen(noticeChannel, R.string.auth_login_title, { TextButton(onBackClick) { Text(stringResource(R.string.auth_login_back)) } }) {
        OutlinedTextField(
            content?.login.orEmpty(),
            onLoginValueChange,
            enabled = enabled,
            label = { Text(stringResource(R.string.auth_login_hint)) },
            singleLine = true,
        )
        // A login made only of spaces keeps Next disabled.
        Button(onNextClick, enabled = enabled && !content?.login.isNullOrBlank()) { Text(stringResource(R.string.auth_login_next)) }
    }
}
