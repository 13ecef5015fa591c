/*
 * Turns each country selection into a CloseScreen effect that carries the chosen code, and leaves
 * the state unchanged.
 */
package ru.evtatia.sdk.auth.phone.countries.impl

import ru.evtatia.sdk.auth.phone.countries.PhoneCountries.*
import ru.evtatia.sdk.march.*

@Suppress("UNUSED_PARAMETER")
internal class PhoneCountriesBusinessLogic(private val showEffect: suspend (Effect) -> Action, source: suspend () -> Action) :
    (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.PhoneCountrySelected -> Out(state) { input { showEffect(Effect.CloseScreen(action.selected)) } }
    }
}
