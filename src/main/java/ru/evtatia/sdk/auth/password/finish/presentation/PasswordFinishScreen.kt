/*
 * Renders the step shown after a password is set: a titled column with a description and a
 * full-width button that calls loginClick, while backClick goes to StepColumn.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.finish.PasswordFinish
import ru.evtatia.sdk.auth.utils.StepColumn
import ru.evtatia.sdk.guiCompose.views.notice.Notice

sealed interface PasswordFinishUiState {
    data object Login : PasswordFinishUiState
}

/**
 * The when is exhaustive over the sealed State, so a new State subtype stops compilation here
 * until it is mapped.
 */
fun mapToUiState(state: PasswordFinish.State): PasswordFinishUiState = when (state) {
    PasswordFinish.State.Login -> PasswordFinishUiState.Login
}

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PasswordFinishScreen(uiState: PasswordFinishUiState, alerts: Channel<Notice>, backClick: () -> Unit, loginClick: () -> Unit) {
    StepColumn(alerts, stringResource(R.string.auth_password_recovery_success_dialog_title), backClick) {
        Text(stringResource(R.string.auth_password_recovery_success_dialog_description))
        Button(loginClick, Modifier.fillMaxWidth()) { Text(stringResource(R.string.auth_password_recovery_success_dialog_action)) }
    }
}
