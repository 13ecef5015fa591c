package ru.evtatia.sdk.auth.select.presentation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.select.SelectAccount
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

internal sealed interface SelectAccountUiState {
    data object Content : SelectAccountUiState
    data object Progress : SelectAccountUiState
}

internal fun mapToUiState(state: SelectAccount.State): SelectAccountUiState = when (state) {
    SelectAccount.State.Content -> SelectAccountUiState.Content
    SelectAccount.State.Progress -> SelectAccountUiState.Progress
}

/** The accounts by login, each with its name and contacts; the close button goes back. */
@Composable
@Suppress("UNUSED_PARAMETER")
internal fun SelectAccountScreen(
    uiState: SelectAccountUiState,
    noticesChannel: Channel<Notice>,
    processType: ProcessType,
    productType: Config.ProductType,
    config: RemoteConfig?,
    accounts: List<Account>,
    closeButtonVisible: Boolean,
    progress: Boolean,
    onCreateNewAccountClick: () -> Unit,
    onHelpButtonClick: () -> Unit,
    onSelectAccountClick: (String) -> Unit,
) {
    val busy = progress || uiState == SelectAccountUiState.Progress
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row {
                if (closeButtonVisible) {
                    TextButton(onClick = { back?.onBackPressed() }) { Text(stringResource(R.string.auth_select_account_close)) }
                }
                TextButton(onClick = onHelpButtonClick) { Text(stringResource(R.string.auth_select_account_help)) }
            }
            Text(stringResource(R.string.auth_select_account_title), style = MaterialTheme.typography.headlineSmall)
            if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            accounts.forEach { account ->
                Column(Modifier.fillMaxWidth().clickable(enabled = !busy) { onSelectAccountClick(account.login) }.padding(8.dp)) {
                    Text(account.login, style = MaterialTheme.typography.titleMedium)
                    Text(listOfNotNull(account.name, account.phone, account.email).joinToString(" · "))
                }
            }
            Button(onClick = onCreateNewAccountClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_select_account_new))
            }
        }
        NoticeHost(noticesChannel, Modifier.align(Alignment.BottomCenter))
    }
}
