package ru.evtatia.sdk.auth.phone.enter.presentation

import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.State

internal sealed interface PhoneEnterUiState {
    data object PreLoad : PhoneEnterUiState
    data class Content(val country: CountryCallingCode, val phone: String, val progress: Boolean) : PhoneEnterUiState
}

internal fun mapToUiState(state: State): PhoneEnterUiState = when (state) {
    State.PreLoad -> PhoneEnterUiState.PreLoad
    is State.Content -> PhoneEnterUiState.Content(state.country, state.phone, state.progress)
}
