/*
 * Renders the phone-code confirmation step inside PhoneColumn and maps State to its UI form. The
 * screen draws nothing until it gets Content. It then counts down once a second to the resend time
 * and swaps the countdown for a resend button at zero. While progress is set, the code field,
 * resend and forgot are disabled.
 */
package ru.evtatia.sdk.auth.phone.confirm.presentation

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import org.threeten.bp.*
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.State
import ru.evtatia.sdk.auth.phone.enter.presentation.PhoneColumn
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.Notice

internal sealed interface PhoneConfirmUiState {
    data object Init : PhoneConfirmUiState

    data class Content(
        val phone: String,
        val secretLength: Int,
        val code: String,
        val progress: Boolean,
        val nextResendFrom: OffsetDateTime,
    ) : PhoneConfirmUiState
}

@Suppress("UNUSED_PARAMETER")
internal fun State.mapToUiState(resourceMapper: ResourceMapper, phone: String, secretLength: Int, nextResendFrom: OffsetDateTime) =
    PhoneConfirmUiState.Content(phone, secretLength, code, progress, this.nextResendFrom ?: nextResendFrom)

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
) = PhoneColumn(productType, channel) {
    if (state !is PhoneConfirmUiState.Content) return@PhoneColumn
    // Keyed on nextResendFrom, so a new resend time restarts the count; seconds come from the
    // device clock, and a time already past gives zero or less, so the button shows at once.
    var left by remember(state.nextResendFrom) {
        mutableLongStateOf(Duration.between(OffsetDateTime.now(), state.nextResendFrom).seconds)
    }
    // Ticks left down once per second until zero; a new nextResendFrom cancels this loop and
    // starts another.
    LaunchedEffect(state.nextResendFrom) {
        while (left > 0) {
            delay(1000)
            left--
        }
    }
    Text(stringResource(R.string.auth_phone_confirm_title, state.phone), style = MaterialTheme.typography.titleLarge)
    OutlinedTextField(
        state.code,
        onCodeChanged,
        enabled = !state.progress,
        label = { Text(stringResource(R.string.auth_phone_code, state.secretLength)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
    if (left > 0) Text(stringResource(R.string.auth_phone_resend_in, left))
    else TextButton(onResendCode, enabled = !state.progress) { Text(stringResource(R.string.auth_phone_resend)) }
    TextButton(onForgotClick, enabled = !state.progress) {
        // The same callback is labelled "forgot" for LOGIN and "change" for every other process
        // type.
        Text(stringResource(if (processType == ProcessType.LOGIN) R.string.auth_phone_forgot else R.string.auth_phone_change))
    }
    TextButton(onSupportClick) { Text(stringResource(R.string.auth_phone_help)) }
    TextButton(onClose) { Text(stringResource(R.string.auth_phone_back)) }
}
