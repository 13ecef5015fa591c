package ru.evtatia.sdk.auth.confirmationHelp.presentation

import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp

sealed interface ConfirmationHelpUiState {
    data object Init : ConfirmationHelpUiState

    /** isEnabled: whether the "contact support" button shows. */
    data class Content(val title: String, val description: String, val isEnabled: Boolean) : ConfirmationHelpUiState
}

fun mapToUiState(
    state: ConfirmationHelp.State,
    title: String,
    description: String,
    isEnabled: Boolean,
): ConfirmationHelpUiState = when (state) {
    ConfirmationHelp.State.Content -> ConfirmationHelpUiState.Content(title, description, isEnabled)
}
