/*
 * Shows the country calling-code list in a modal bottom sheet, with notices above the list.
 * mapToUiState pairs the State's list with the current selection; each row reports its code
 * through onSelect, and the selected row is drawn bold.
 */
package ru.evtatia.sdk.auth.phone.countries.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.countries.PhoneCountries.State
import ru.evtatia.sdk.guiCompose.views.notice.*

internal sealed interface PhoneCountriesUiState {
    data class Content(val data: List<CountryCallingCode>, val selected: CountryCallingCode) : PhoneCountriesUiState
}

internal fun mapToUiState(state: State, selected: CountryCallingCode): PhoneCountriesUiState = when (state) {
    is State.Content -> PhoneCountriesUiState.Content(state.data, selected)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PhoneCountriesScreen(
    uiState: PhoneCountriesUiState,
    sheetState: SheetState,
    notices: Channel<Notice>,
    onSelect: (CountryCallingCode) -> Unit,
    onDismiss: () -> Unit,
) = ModalBottomSheet(onDismiss, sheetState = sheetState) {
    // Content is the only UI state, so this cast succeeds for every value mapToUiState produces.
    val content = uiState as PhoneCountriesUiState.Content
    Text(stringResource(R.string.auth_phone_countries), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
    NoticeHost(notices)
    LazyColumn {
        items(content.data) {
            // Rows are compared with ==, so a row is bold only if it equals the selected code.
            val bold = if (it == content.selected) FontWeight.Bold else null
            Text("${it.name} ${it.callingCode}", Modifier.fillMaxWidth().clickable { onSelect(it) }.padding(16.dp), fontWeight = bold)
        }
    }
}
