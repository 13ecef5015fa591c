package ru.evtatia.sdk.auth.login.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.login.LoginEnter
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

internal sealed interface LoginEnterUiState {
    data object Init : LoginEnterUiState
    data class Content(val login: String, val progress: Boolean) : LoginEnterUiState
}

internal fun mapToUiState(state: LoginEnter.State): LoginEnterUiState =
    LoginEnterUiState.Content(state.login, state is LoginEnter.State.Progress)

@Composable
internal fun LoginEnterScreen(
    uiState: LoginEnterUiState,
    noticeChannel: Channel<Notice>,
    onBackClick: () -> Unit,
    onLoginValueChange: (String) -> Unit,
    onNextClick: () -> Unit,
) {
    val content = uiState as? LoginEnterUiState.Content
    val enabled = content?.progress == false
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onClick = onBackClick) { Text(stringResource(R.string.auth_login_back)) }
            Text(stringResource(R.string.auth_login_title), style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(
                value = content?.login.orEmpty(),
                onValueChange = onLoginValueChange,
                label = { Text(stringResource(R.string.auth_login_hint)) },
                enabled = enabled,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(onClick = onNextClick, enabled = enabled && content?.login?.isNotBlank() == true, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_login_next))
            }
        }
        NoticeHost(noticeChannel, Modifier.align(Alignment.BottomCenter))
    }
}
