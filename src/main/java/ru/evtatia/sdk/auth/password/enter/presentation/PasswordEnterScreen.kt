package ru.evtatia.sdk.auth.password.enter.presentation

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.password.enter.PasswordEnter
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

internal sealed interface PasswordEnterUiState {
    /** enabled is false while a request runs. */
    data class Content(val enabled: Boolean) : PasswordEnterUiState
}

internal fun PasswordEnter.State.mapToUiState(): PasswordEnterUiState =
    PasswordEnterUiState.Content(enabled = this !is PasswordEnter.State.Progress)

/** isVisible: the screen is the one on top, so the password field takes the focus. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PasswordEnterScreen(
    state: PasswordEnterUiState,
    notices: Channel<Notice>,
    remoteConfig: RemoteConfig?,
    isVisible: Boolean,
    processType: ProcessType,
    productType: Config.ProductType,
    account: Account?,
    showServices: Boolean,
    resourceMapper: ResourceMapper,
    onBackClicked: () -> Unit,
    onSendEmailInfo: () -> Unit,
    onPasswordChanged: (String) -> Unit,
    onContinuePressed: (String) -> Unit,
) {
    val enabled = (state as PasswordEnterUiState.Content).enabled
    val password = remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    LaunchedEffect(isVisible) { if (isVisible) focus.requestFocus() }
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onClick = onBackClicked) { Text(stringResource(R.string.auth_login_back)) }
            Text(stringResource(R.string.auth_password_enter_title), style = MaterialTheme.typography.headlineSmall)
            account?.let { Text(listOfNotNull(it.login, it.name).joinToString(" · ")) }
            OutlinedTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    onPasswordChanged(it)
                },
                label = { Text(stringResource(R.string.auth_password_enter_hint)) },
                enabled = enabled,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth().focusRequester(focus),
            )
            Button(
                onClick = { onContinuePressed(password.value) },
                enabled = enabled && password.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.auth_password_enter_continue)) }
            TextButton(onClick = onSendEmailInfo, enabled = enabled) { Text(stringResource(R.string.auth_password_enter_forgot)) }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
