/*
 * Declares the country picker contract: State holds the list of calling codes, and picking one
 * becomes an effect that closes the screen with it.
 */
package ru.evtatia.sdk.auth.phone.countries

import ru.evtatia.sdk.auth.api.model.CountryCallingCode

interface PhoneCountries {
    sealed interface State {
        data class Content(val data: List<CountryCallingCode>) : State
    }

    sealed interface Action {
        data class PhoneCountrySelected(val selected: CountryCallingCode) : Action
    }

    sealed interface Effect {
        data class CloseScreen(val selected: CountryCallingCode) : Effect
    }
}
