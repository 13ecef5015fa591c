package ru.evtatia.sdk.auth.passport.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

@Composable
internal fun PassportProfileScreen(
    uiState: PassportProfileUiState,
    notices: Channel<Notice>,
    availableSocialAccounts: List<OauthServiceProvider>,
    onChangeEmail: () -> Unit,
    onChangePhone: () -> Unit,
    onChangeName: () -> Unit,
    onChangePassword: () -> Unit,
    onBack: () -> Unit,
    onAccountClick: (OauthServiceProvider, Boolean) -> Unit,
    onRetryInit: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.account_profile_title), style = MaterialTheme.typography.headlineSmall)
            when (uiState) {
                PassportProfileUiState.Progress -> CircularProgressIndicator()
                is PassportProfileUiState.Error -> {
                    Text(uiState.message)
                    Button(onClick = onRetryInit) { Text(stringResource(R.string.account_retry)) }
                }
                is PassportProfileUiState.Content -> {
                    val account = uiState.account
                    val none = stringResource(R.string.account_not_set)
                    Text(stringResource(R.string.account_name, account.name ?: none))
                    TextButton(onClick = onChangeName) { Text(stringResource(R.string.account_change_name)) }
                    Text(stringResource(R.string.account_phone, account.phone ?: none))
                    TextButton(onClick = onChangePhone) { Text(stringResource(R.string.account_change_phone)) }
                    Text(stringResource(R.string.account_email, account.email ?: none))
                    TextButton(onClick = onChangeEmail) { Text(stringResource(R.string.account_change_email)) }
                    TextButton(onClick = onChangePassword) { Text(stringResource(R.string.account_change_password)) }
                    val mapper = ResourceMapper(LocalContext.current)
                    availableSocialAccounts.forEach { provider ->
                        val linked = provider in account.socialAccounts
                        OutlinedButton(onClick = { onAccountClick(provider, linked) }, enabled = !uiState.isBinding) {
                            Text(
                                stringResource(
                                    if (linked) R.string.account_unbind else R.string.account_bind,
                                    mapper.mapServiceProviderToStringName(provider)
                                )
                            )
                        }
                    }
                }
            }
            val saved = (uiState as? PassportProfileUiState.Content)?.saved == true
            Button(onClick = onBack) { Text(stringResource(if (saved) R.string.account_done else R.string.account_close)) }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
