package ru.evtatia.sdk.auth.loading.presentation

import ru.evtatia.sdk.auth.loading.AuthLoading.State
import ru.evtatia.sdk.auth.utils.ResourceMapper

internal sealed interface AuthLoadingUiState {
    data object Progress : AuthLoadingUiState
    data class Error(val message: String) : AuthLoadingUiState
}

internal fun State.mapToUiState(resourceMapper: ResourceMapper): AuthLoadingUiState = when (this) {
    State.Progress -> AuthLoadingUiState.Progress
    is State.Error -> AuthLoadingUiState.Error(resourceMapper.map(failure))
}
