/*
 * Turns the confirmation-help state and caller-supplied texts into a UI state, then draws it as a
 * closable column with a description and an optional support button. Init renders the column with
 * an empty title and no body, because the cast to Content yields null.
 */
package ru.evtatia.sdk.auth.confirmationHelp.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp
import ru.evtatia.sdk.auth.finishing.FinishingColumn
import ru.evtatia.sdk.auth.finishing.WideButton
import ru.evtatia.sdk.guiCompose.views.notice.Notice

sealed interface ConfirmationHelpUiState {
    data object Init : ConfirmationHelpUiState

    /** isEnabled: whether the "contact support" button shows. */
    data class Content(val title: String, val description: String, val isEnabled: Boolean) : ConfirmationHelpUiState
}

/**
 * The title, description and isEnabled come from the caller, since State.Content carries no data
 * of its own.
 */
fun mapToUiState(
    state: ConfirmationHelp.State,
    title: String,
    description: String,
    isEnabled: Boolean,
): ConfirmationHelpUiState = when (state) {
    ConfirmationHelp.State.Content -> ConfirmationHelpUiState.Content(title, description, isEnabled)
}

@Composable
fun ConfirmationHelpScreen(
    uiState: ConfirmationHelpUiState,
    notices: Channel<Notice>,
    onContactSupport: () -> Unit,
    onClose: () -> Unit,
) {
    val content = uiState as? ConfirmationHelpUiState.Content
    FinishingColumn(R.string.auth_phone_close, onClose, content?.title.orEmpty(), notices) {
        if (content != null) {
            Text(content.description)
            if (content.isEnabled) WideButton(R.string.auth_support_email, onContactSupport)
        }
    }
}
