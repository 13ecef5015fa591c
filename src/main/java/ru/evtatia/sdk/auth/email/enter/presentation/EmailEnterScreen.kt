package ru.evtatia.sdk.auth.email.enter.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ui.compose.StepColumn
import ru.evtatia.sdk.auth.ui.compose.webbankirPalette
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/** The e-mail field, filled once with prefilledEmail, and "Продолжить". */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun EmailEnterScreen(
    state: EmailEnterUiState,
    messages: Channel<Notice>,
    onBack: () -> Unit,
    onChangeEmail: (String) -> Unit,
    onContinue: () -> Unit,
    isWebbankir: Boolean,
    prefilledEmail: String?,
    remoteConfig: RemoteConfig,
    config: Config,
) {
    val content = state as EmailEnterUiState.Content
    var prefilled by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(prefilledEmail) {
        if (!prefilled && prefilledEmail != null) onChangeEmail(prefilledEmail)
        prefilled = true
    }
    YooTheme(if (isWebbankir) webbankirPalette else lightColorScheme()) {
        StepColumn(messages, stringResource(R.string.auth_email_enter_title), onBack) {
            OutlinedTextField(
                value = content.email,
                onValueChange = onChangeEmail,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_email_enter_hint)) },
                isError = content.error != null,
                supportingText = content.error?.let { { Text(it) } },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            Button(onClick = onContinue, enabled = content.continueEnabled, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_step_continue))
            }
        }
    }
}
