package ru.evtatia.sdk.auth.oauth.failure.presentation

import ru.evtatia.sdk.auth.oauth.failure.OauthFailure.State

sealed interface OauthFailureUiState {
    data object Content : OauthFailureUiState
}

fun mapToUiState(state: State): OauthFailureUiState = when (state) {
    State.Content -> OauthFailureUiState.Content
}
