package ru.evtatia.sdk.auth.phone.countries.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.model.CountryCallingCode

/** The countries to choose from; the selected one is in bold. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PhoneCountriesScreen(
    uiState: PhoneCountriesUiState,
    sheetState: SheetState,
    onSelect: (CountryCallingCode) -> Unit,
    onDismiss: () -> Unit,
) {
    val content = uiState as PhoneCountriesUiState.Content
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Text(stringResource(R.string.auth_phone_countries_title), Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
        LazyColumn {
            items(content.data) { country ->
                Text(
                    "${country.name} ${country.callingCode}",
                    Modifier.fillMaxWidth().clickable { onSelect(country) }.padding(16.dp),
                    fontWeight = if (country == content.selected) FontWeight.Bold else null,
                )
            }
        }
    }
}
