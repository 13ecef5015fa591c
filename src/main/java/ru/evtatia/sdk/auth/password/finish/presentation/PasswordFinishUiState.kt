package ru.evtatia.sdk.auth.password.finish.presentation

import ru.evtatia.sdk.auth.password.finish.PasswordFinish

sealed interface PasswordFinishUiState {
    data object Login : PasswordFinishUiState
}

fun mapToUiState(state: PasswordFinish.State): PasswordFinishUiState = when (state) {
    PasswordFinish.State.Login -> PasswordFinishUiState.Login
}
