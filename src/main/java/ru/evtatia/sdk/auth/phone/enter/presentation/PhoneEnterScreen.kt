/*
 * Renders the phone-entry step and the shared PhoneColumn layout, and maps State to UI state. The
 * screen keeps the typed digits locally, seeded from the state's phone, and passes them to
 * onSubmit. Informers depend on the OAuth link status, process type and config, and the number
 * field with its country button appears only in Content. PhoneColumn picks the webbankir palette
 * or a light scheme by product type and overlays notices at the bottom.
 */
package ru.evtatia.sdk.auth.phone.enter.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.State
import ru.evtatia.sdk.auth.ui.compose.webbankirPalette
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.*

internal sealed interface PhoneEnterUiState {
    data object PreLoad : PhoneEnterUiState
    data class Content(val country: CountryCallingCode, val phone: String, val progress: Boolean) : PhoneEnterUiState
}

internal fun mapToUiState(state: State): PhoneEnterUiState = when (state) {
    State.PreLoad -> PhoneEnterUiState.PreLoad
    is State.Content -> PhoneEnterUiState.Content(state.country, state.phone, state.progress)
}

@Composable
internal fun PhoneEnterScreen(
    uiState: PhoneEnterUiState,
    notices: Channel<Notice>,
    config: Config,
    processType: ProcessType,
    status: OauthResult.OauthLinkStatus?,
    countriesAvailable: Boolean,
    onBack: () -> Unit,
    onCountriesClick: () -> Unit,
    onSubmit: (String) -> Unit,
    onNoAccessClick: () -> Unit,
    onIdentificationInfoClick: () -> Unit,
) = PhoneColumn(config.productType, notices) {
    Text(stringResource(R.string.auth_phone_enter_title), style = MaterialTheme.typography.titleLarge)
    if (status == OauthResult.OauthLinkStatus.NOT_FOUND) Text(stringResource(R.string.auth_phone_oauth_not_found))
    if (processType == ProcessType.ENROLLMENT && config.showNewAccountInformer) Text(stringResource(R.string.auth_phone_new_account))
    if (uiState is PhoneEnterUiState.Content) {
        // Keyed on uiState.phone, so a new phone from the state replaces the typed text; otherwise
        // the input survives recomposition and configuration changes.
        var phone by rememberSaveable(uiState.phone) { mutableStateOf(uiState.phone) }
        if (countriesAvailable) {
            // Hidden when countriesAvailable is false, which leaves the loaded country fixed.
            TextButton(onCountriesClick, enabled = !uiState.progress) { Text("${uiState.country.name} ${uiState.country.callingCode}") }
        }
        OutlinedTextField(
            phone,
            { phone = it.filter(Char::isDigit) },
            label = { Text(stringResource(R.string.auth_phone_number)) },
            prefix = { Text(uiState.country.callingCode) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
        // Disabled for an empty number and while a request runs.
        Button({ onSubmit(phone) }, enabled = phone.isNotEmpty() && !uiState.progress) { Text(stringResource(R.string.auth_phone_continue)) }
    }
    TextButton(onNoAccessClick) { Text(stringResource(R.string.auth_phone_no_access)) }
    TextButton(onIdentificationInfoClick) { Text(stringResource(R.string.auth_phone_identification)) }
    TextButton(onBack) { Text(stringResource(R.string.auth_phone_back)) }
}

@Composable
internal fun PhoneColumn(productType: Config.ProductType, notices: Channel<Notice>, content: @Composable ColumnScope.() -> Unit) =
    YooTheme(if (productType == Config.ProductType.WEBBANKIR) webbankirPalette else lightColorScheme()) {
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.padding(24.dp), Arrangement.spacedBy(12.dp), content = content)
            NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
        }
    }
