package ru.evtatia.sdk.auth.acceptTerms.presentation

import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms

internal sealed interface AcceptTermsUiState {
    data class Content(val showProgress: Boolean) : AcceptTermsUiState
}

internal fun AcceptTerms.State.mapToUiState(): AcceptTermsUiState = AcceptTermsUiState.Content(this == AcceptTerms.State.Progress)
