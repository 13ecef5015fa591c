/*
 * Builds the view model for the phone-country picker. The requested class is ignored: every call
 * returns a RuntimeViewModel wired with two callbacks. One callback sets the initial state from
 * the constructor's list and registers an input that shows that state. The other builds
 * PhoneCountriesBusinessLogic from the runtime's effect and source hooks. Because the cast to T is
 * unchecked, the caller must ask for a type that RuntimeViewModel satisfies.
 */
package ru.evtatia.sdk.auth.phone.countries.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.countries.PhoneCountries
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.RuntimeViewModelDependencies
import ru.evtatia.sdk.march.input

class PhoneCountriesViewModelFactory(
    private val data: List<CountryCallingCode>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never consulted, so the same kind of model is built whatever class is
        // requested.
        val viewModel =
            RuntimeViewModel(
                FEATURE_NAME,
                ::createState,
                ::createBusinessLogic
            )
        return viewModel as T
    }

    private fun createState(
        dependencies: RuntimeViewModelDependencies<PhoneCountries.State, PhoneCountries.Action, PhoneCountries.Effect>
    ): Out<PhoneCountries.State, PhoneCountries.Action> = Out(PhoneCountries.State.Content(data)) {
        createInput(dependencies, this)
    }

    private fun createInput(
        dependencies: RuntimeViewModelDependencies<PhoneCountries.State, PhoneCountries.Action, PhoneCountries.Effect>,
        builder: Out.Builder<PhoneCountries.State, PhoneCountries.Action>
    ) {
        // builder.state is read inside the lambda, so its value is taken each time the input runs,
        // not when it is registered.
        builder.input { dependencies.showState(builder.state) }
    }

    /**
     * The business logic receives only showEffect and source; states reach the view through the
     * input above.
     */
    private fun createBusinessLogic(
        dependencies: RuntimeViewModelDependencies<PhoneCountries.State, PhoneCountries.Action, PhoneCountries.Effect>
    ) = PhoneCountriesBusinessLogic(
        dependencies.showEffect,
        dependencies.source
    )

    companion object {
        // The bottom sheet uses this as its ViewModelProvider key, so both sides share one stored
        // instance per store.
        const val FEATURE_NAME = "PhoneCountries"
    }
}
