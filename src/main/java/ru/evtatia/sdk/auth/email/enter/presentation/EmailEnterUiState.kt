package ru.evtatia.sdk.auth.email.enter.presentation

import ru.evtatia.sdk.auth.email.enter.EmailEnter
import ru.evtatia.sdk.auth.utils.ResourceMapper

sealed interface EmailEnterUiState {
    /** error is the text under the field; continue works for a well-formed e-mail while nothing runs. */
    data class Content(
        val email: String = "",
        val showProgress: Boolean = false,
        val error: String? = null,
        val continueEnabled: Boolean = false,
    ) : EmailEnterUiState
}

fun EmailEnter.State.mapToUiState(resourceMapper: ResourceMapper): EmailEnterUiState = when (this) {
    is EmailEnter.State.Content ->
        EmailEnterUiState.Content(email, progress, failure?.let(resourceMapper::map), !progress && EmailEnter.isValid(email))
}
