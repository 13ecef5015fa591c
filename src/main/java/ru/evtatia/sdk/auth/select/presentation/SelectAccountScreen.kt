/*
 * Renders the account list. The reducer's State maps to a two-case UI state, and the screen counts
 * either that Progress state or the external progress flag as busy, which shows a progress bar and
 * disables the rows and the new-account button; each row reports its login through
 * onSelectAccountClick.
 */
package ru.evtatia.sdk.auth.select.presentation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.login.presentation.StepScreen
import ru.evtatia.sdk.auth.select.SelectAccount
import ru.evtatia.sdk.guiCompose.views.notice.Notice

internal sealed interface SelectAccountUiState {
    data object Content : SelectAccountUiState
    data object Progress : SelectAccountUiState
}

/**
 * Progress maps to Progress; every other state, now only Content, maps to Content.
 */
internal fun mapToUiState(state: SelectAccount.State) =
    if (state == SelectAccount.State.Progress) SelectAccountUiState.Progress else SelectAccountUiState.Content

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
    // Example: progress false with uiState Progress still counts as busy.
    val busy = progress || uiState == SelectAccountUiState.Progress
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    StepScreen(noticesChannel, R.string.auth_select_account_title, {
        // The close button goes through the activity's back dispatcher, so it runs whatever back
        // handling is registered; with no dispatcher owner the tap does nothing.
        if (closeButtonVisible) TextButton({ back?.onBackPressed() }) { Text(stringResource(R.string.auth_login_back)) }
        // Help stays clickable while busy.
        TextButton(onHelpButtonClick) { Text(stringResource(R.string.auth_select_account_help)) }
    }) {
        if (busy) LinearProgressIndicator()
        accounts.forEach {
            Column(Modifier.clickable(!busy) { onSelectAccountClick(it.login) }) {
                Text(it.login, style = MaterialTheme.typography.titleMedium)
                // Missing name, phone or email are dropped before joining, so an account with only
                // a phone shows just the phone, and one with none shows an empty line.
                Text(listOfNotNull(it.name, it.phone, it.email).joinToString(" · "))
            }
        }
        Button(onCreateNewAccountClick, enabled = !busy) { Text(stringResource(R.string.auth_select_account_new)) }
    }
}
