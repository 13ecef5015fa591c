package ru.evtatia.sdk.auth.email.confirm.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ui.compose.StepColumn
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/** The code field; "Отправить код ещё раз" once the countdown to nextResendFrom is over; help. */
@Composable
internal fun EmailConfirmScreen(
    state: EmailConfirmUiState,
    notices: Channel<Notice>,
    email: String,
    onBack: () -> Unit,
    onCodeChanged: (String) -> Unit,
    onResend: () -> Unit,
    onHelp: () -> Unit,
) {
    val content = state as EmailConfirmUiState.Content
    fun left() = Duration.between(OffsetDateTime.now(), content.nextResendFrom).seconds.coerceAtLeast(0)
    val seconds by produceState(left(), content.nextResendFrom) {
        while (value > 0) {
            delay(1000)
            value = left()
        }
    }
    StepColumn(notices, stringResource(R.string.auth_email_confirm_title), onBack) {
        Text(stringResource(R.string.auth_email_confirm_sent, email))
        OutlinedTextField(
            value = content.code,
            onValueChange = onCodeChanged,
            modifier = Modifier.fillMaxWidth(),
            enabled = !content.showProgress,
            label = { Text(stringResource(R.string.auth_email_confirm_code)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        if (seconds > 0) {
            Text(stringResource(R.string.auth_email_confirm_resend_in, seconds))
        } else {
            TextButton(onClick = onResend, enabled = !content.showProgress) {
                Text(stringResource(R.string.auth_email_confirm_resend))
            }
        }
        TextButton(onClick = onHelp) { Text(stringResource(R.string.auth_email_confirm_help)) }
    }
}
