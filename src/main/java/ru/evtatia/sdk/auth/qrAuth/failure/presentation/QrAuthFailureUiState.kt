/*
 * Wraps a failure into the UI state. State has only one case, so every state maps to Content
 * carrying that failure.
 */
package ru.evtatia.sdk.auth.qrAuth.failure.presentation

import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.State

internal sealed interface QrAuthFailureUiState {
    data class Content(val failure: Throwable) : QrAuthFailureUiState
}

internal fun State.mapToUiState(failure: Throwable): QrAuthFailureUiState = when (this) {
    State.Content -> QrAuthFailureUiState.Content(failure)
}
