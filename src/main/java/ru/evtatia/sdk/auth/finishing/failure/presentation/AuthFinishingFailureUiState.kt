package ru.evtatia.sdk.auth.finishing.failure.presentation

import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure

sealed interface AuthFinishingFailureUiState {
    data object Init : AuthFinishingFailureUiState

    data class Content(val failure: String, val showSupportButton: Boolean) : AuthFinishingFailureUiState
}

fun mapToUiState(state: AuthFinishingFailure.State, failure: String): AuthFinishingFailureUiState = when (state) {
    is AuthFinishingFailure.State.Content -> AuthFinishingFailureUiState.Content(failure, state.showSupportButton)
}
