package ru.evtatia.sdk.auth.password.create.presentation

import ru.evtatia.sdk.auth.password.create.PasswordCreate

sealed interface PasswordCreateUiState {
    /** rules tells, for each rule in order, whether the password keeps it. */
    data class Content(
        val password: String = "",
        val showProgress: Boolean = false,
        val rules: List<Pair<PasswordCreate.Rule, Boolean>> = emptyList(),
        val continueEnabled: Boolean = false,
    ) : PasswordCreateUiState
}

fun PasswordCreate.State.mapToUiState(): PasswordCreateUiState = when (this) {
    is PasswordCreate.State.Content -> {
        val broken = PasswordCreate.brokenRules(password)
        PasswordCreateUiState.Content(
            password, progress, PasswordCreate.Rule.entries.map { it to (it !in broken) }, !progress && broken.isEmpty(),
        )
    }
}
