package ru.evtatia.sdk.auth.phone.enter.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.ui.compose.webbankirPalette
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

/** The number with its country; a social account not yet linked is said first. */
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
) = YooTheme(if (config.productType == Config.ProductType.WEBBANKIR) webbankirPalette else lightColorScheme()) {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.auth_phone_enter_title), style = MaterialTheme.typography.titleLarge)
            if (status == OauthResult.OauthLinkStatus.NOT_FOUND) Text(stringResource(R.string.auth_phone_oauth_not_found))
            if (processType == ProcessType.ENROLLMENT && config.showNewAccountInformer) {
                Text(stringResource(R.string.auth_phone_new_account_informer))
            }
            if (uiState is PhoneEnterUiState.Content) {
                var phone by rememberSaveable(uiState.phone) { mutableStateOf(uiState.phone) }
                if (countriesAvailable) {
                    TextButton(onClick = onCountriesClick, enabled = !uiState.progress) {
                        Text("${uiState.country.name} ${uiState.country.callingCode}")
                    }
                }
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it.filter(Char::isDigit) },
                    label = { Text(stringResource(R.string.auth_phone_number)) },
                    prefix = { Text(uiState.country.callingCode) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = { onSubmit(phone) }, enabled = phone.isNotEmpty() && !uiState.progress, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.auth_phone_continue))
                }
            }
            TextButton(onClick = onNoAccessClick) { Text(stringResource(R.string.auth_phone_no_access)) }
            TextButton(onClick = onIdentificationInfoClick) { Text(stringResource(R.string.auth_phone_identification_info)) }
            TextButton(onClick = onBack) { Text(stringResource(R.string.auth_phone_back)) }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
