/*
 * Renders the failed-finish step. mapToUiState joins the domain state with a failure text supplied
 * by the caller. The screen then shows that text, a confirm button and, when allowed, a support
 * button inside FinishingColumn.
 */
package ru.evtatia.sdk.auth.finishing.failure.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.FinishingColumn
import ru.evtatia.sdk.auth.finishing.WideButton
import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure
import ru.evtatia.sdk.guiCompose.views.notice.Notice

sealed interface AuthFinishingFailureUiState {
    /**
     * Init shows only the title and the close button; none of the Content part is drawn.
     */
    data object Init : AuthFinishingFailureUiState

    data class Content(val failure: String, val showSupportButton: Boolean) : AuthFinishingFailureUiState
}

fun mapToUiState(state: AuthFinishingFailure.State, failure: String): AuthFinishingFailureUiState = when (state) {
    is AuthFinishingFailure.State.Content -> AuthFinishingFailureUiState.Content(failure, state.showSupportButton)
}

/** Close and Back call finish; the support button shows only where the state asks for it. */
@Composable
fun AuthFinishingFailureScreen(
    uiState: AuthFinishingFailureUiState,
    notice: Channel<Notice>,
    openContacts: () -> Unit,
    confirm: () -> Unit,
    finish: () -> Unit,
) {
    val title = stringResource(R.string.auth_finishing_failure_title)
    // The top button uses the close string and calls finish, the same callback that BackHandler
    // gets below.
    FinishingColumn(R.string.auth_phone_close, finish, title, notice) {
        if (uiState is AuthFinishingFailureUiState.Content) {
            Text(uiState.failure)
            WideButton(R.string.auth_finishing_failure_confirm, confirm)
            // This button is labelled with the support e-mail string, yet it is wired to
            // openContacts.
            if (uiState.showSupportButton) WideButton(R.string.auth_support_email, openContacts)
        }
    }
    BackHandler(onBack = finish)
}
