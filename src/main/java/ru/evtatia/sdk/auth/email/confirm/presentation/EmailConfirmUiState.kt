package ru.evtatia.sdk.auth.email.confirm.presentation

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm

sealed interface EmailConfirmUiState {
    data class Content(val code: String, val showProgress: Boolean, val nextResendFrom: OffsetDateTime) : EmailConfirmUiState
}

fun EmailConfirm.State.mapToUiState(): EmailConfirmUiState = when (this) {
    is EmailConfirm.State.Content -> EmailConfirmUiState.Content(code, progress, nextResendFrom)
}
