package ru.evtatia.sdk.auth.phone.countries.presentation

import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.countries.PhoneCountries.State

internal sealed interface PhoneCountriesUiState {
    data class Content(val data: List<CountryCallingCode>, val selected: CountryCallingCode) : PhoneCountriesUiState
}

internal fun mapToUiState(state: State, selected: CountryCallingCode): PhoneCountriesUiState = when (state) {
    is State.Content -> PhoneCountriesUiState.Content(state.data, selected)
}
