package ru.evtatia.sdk.auth.phone.confirm.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.ui.compose.webbankirPalette
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

/** The code field; a new code may be asked for once the countdown to nextResendFrom ends. */
@Composable
internal fun PhoneConfirmScreen(
    state: PhoneConfirmUiState,
    channel: Channel<Notice>,
    processType: ProcessType,
    productType: Config.ProductType,
    onClose: () -> Unit,
    onResendCode: () -> Unit,
    onCodeChanged: (String) -> Unit,
    onSupportClick: () -> Unit,
    onForgotClick: () -> Unit,
) = YooTheme(if (productType == Config.ProductType.WEBBANKIR) webbankirPalette else lightColorScheme()) {
    Box(Modifier.fillMaxSize()) {
        if (state is PhoneConfirmUiState.Content) {
            var left by remember(state.nextResendFrom) {
                mutableLongStateOf(Duration.between(OffsetDateTime.now(), state.nextResendFrom).seconds)
            }
            LaunchedEffect(state.nextResendFrom) {
                while (left > 0) {
                    delay(1000)
                    left--
                }
            }
            Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.auth_phone_confirm_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.auth_phone_confirm_sent, state.phone))
                OutlinedTextField(
                    value = state.code,
                    onValueChange = onCodeChanged,
                    label = { Text(stringResource(R.string.auth_phone_code, state.secretLength)) },
                    enabled = !state.progress,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth(),
                )
                if (left > 0) {
                    Text(stringResource(R.string.auth_phone_resend_in, left))
                } else {
                    TextButton(onClick = onResendCode, enabled = !state.progress) { Text(stringResource(R.string.auth_phone_resend)) }
                }
                TextButton(onClick = onForgotClick, enabled = !state.progress) {
                    Text(stringResource(if (processType == ProcessType.LOGIN) R.string.auth_phone_forgot else R.string.auth_phone_change))
                }
                TextButton(onClick = onSupportClick) { Text(stringResource(R.string.auth_phone_help)) }
                TextButton(onClick = onClose) { Text(stringResource(R.string.auth_phone_back)) }
            }
        }
        NoticeHost(channel, Modifier.align(Alignment.BottomCenter))
    }
}
