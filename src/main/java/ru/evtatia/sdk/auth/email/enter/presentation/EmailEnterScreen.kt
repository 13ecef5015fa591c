/*
 * Maps the email-entry state to display form and draws the field and the continue button.
 * resourceMapper.map turns the failure into text. Continue is enabled only when no request is
 * running and the email passes isValidEmail.
 */
package ru.evtatia.sdk.auth.email.enter.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.email.enter.*
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice

sealed interface EmailEnterUiState {
    data class Content(val email: String = "", val showProgress: Boolean = false, val error: String? = null) : EmailEnterUiState {
        val continueEnabled get() = !showProgress && isValidEmail(email)
    }
}

fun EmailEnter.State.mapToUiState(resourceMapper: ResourceMapper): EmailEnterUiState = when (this) {
    is EmailEnter.State.Content -> EmailEnterUiState.Content(email, progress, failure?.let(resourceMapper::map))
}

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
    // The saved prefilled flag makes prefilledEmail go through onChangeEmail only once, so a
    // recreated screen does not overwrite what the user has typed since.
    var prefilled by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!prefilled) prefilledEmail?.let(onChangeEmail)
        prefilled = true
    }
    StepColumn(messages, stringResource(R.string.auth_email_enter_title), onBack) {
        // When error text is present, it appears below the field and also marks the field as an
        // error. The keyboard is the email type, and input stays on one line.
        OutlinedTextField(
            content.email,
            onChangeEmail,
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_email_enter_hint)) },
            supportingText = content.error?.let { { Text(it) } },
            isError = content.error != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
        )
        // The enabled state comes from continueEnabled, which is false while progress shows.
        Button(onContinue, Modifier.fillMaxWidth(), content.continueEnabled) { Text(stringResource(R.string.auth_step_continue)) }
    }
}
