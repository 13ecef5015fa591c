/*
 * Shows the country-picker bottom sheet and connects it to the runtime view model. It takes the
 * model from the current ViewModelStoreOwner under the feature key. Effects go to the parent's
 * callback and exceptions go to a notice channel. The state flow is mapped into UI state. A tapped
 * country is sent as a PhoneCountrySelected action, and the parent hears of the choice only when a
 * CloseScreen effect arrives.
 */
package ru.evtatia.sdk.auth.phone.countries.presentation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.countries.PhoneCountries
import ru.evtatia.sdk.auth.phone.countries.impl.PhoneCountriesViewModelFactory
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneCountriesBottomSheet(
    viewModelFactory: ViewModelProvider.Factory,
    phoneCountries: List<CountryCallingCode>,
    selectedCountry: CountryCallingCode,
    selectNewCountry: (CountryCallingCode) -> Unit,
    sheetState: SheetState,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one channel across recompositions, so alerts sent below reach the same
    // channel the screen reads.
    val notices = remember { Channel<Notice>() }
    // Throws IllegalStateException when no owner is provided in the composition.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "CompositionLocal LocalViewModelStoreOwner not present"
    }
    // With a fixed key, every recomposition gets the same stored model, and viewModelFactory is
    // used only when the store has none under that key. The cast restores the type arguments that
    // RuntimeViewModel::class.java cannot carry.
    @Suppress("UNCHECKED_CAST")
    val viewModel =
        ViewModelProvider(viewModelStoreOwner.viewModelStore, viewModelFactory)
            .get(PhoneCountriesViewModelFactory.FEATURE_NAME, RuntimeViewModel::class.java)
            as RuntimeViewModel<PhoneCountries.State, PhoneCountries.Action, PhoneCountries.Effect>
    // CloseScreen carries the chosen country, which is handed to selectNewCountry.
    viewModel.effects.observe { effect ->
        when (effect) {
            is PhoneCountries.Effect.CloseScreen -> selectNewCountry(effect.selected)
        }
    }
    viewModel.exceptions.observe {
        // Every exception becomes the same generic alert, and the exception itself is not shown to
        // the user.
        notices.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }
    // Until the flow emits, the screen shows Content built from the parameters. After that, each
    // state is mapped using the current selectedCountry.
    val uiState =
        viewModel.states.observeFlowAsUiState(
            PhoneCountriesUiState.Content(
                data = phoneCountries,
                selected = selectedCountry
            )
        ) {
            mapToUiState(
                state = it,
                selected = selectedCountry
            )
        }.value

    // Dismissal calls onDismiss directly and sends no action to the view model.
    PhoneCountriesScreen(
        uiState,
        sheetState,
        notices,
        { selected ->
            viewModel.handleAction(PhoneCountries.Action.PhoneCountrySelected(selected))
        },
        onDismiss
    )
}
