/*
 * Turns the profile's State into a UI state and draws the profile screen from it. Each State maps
 * to one PassportProfileUiState: an Error gets a readable message from ResourceMapper, and Content
 * gets flags for a binding under way and for a kept change from ResultData. The screen shows a
 * title, then a body chosen by the UI state, then a back button whose label depends on that
 * change. Notices are drawn over everything at the bottom.
 */
package ru.evtatia.sdk.auth.passport.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.passport.PassportProfile.State
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.*

internal sealed interface PassportProfileUiState {
    data object Progress : PassportProfileUiState
    data class Error(val message: String) : PassportProfileUiState

    /** saved: the account changed here, so closing hands it back. */
    data class Content(val account: UserAccount, val isBinding: Boolean, val saved: Boolean) : PassportProfileUiState
}

/**
 * saved is read from ResultData when the state is mapped, not stored in State.
 */
internal fun mapToUiState(state: State, resourceMapper: ResourceMapper, resultData: ResultData) = when (state) {
    State.Progress -> PassportProfileUiState.Progress
    is State.Error -> PassportProfileUiState.Error(resourceMapper.map(state.failure))
    is State.Content -> PassportProfileUiState.Content(state.account, state.binding != null, resultData.userAccountWasUpdated)
}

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
) = Box(Modifier.padding(16.dp)) {
    // The mapper gives each provider's display name for the social account buttons.
    val mapper = ResourceMapper(LocalContext.current)
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.account_profile_title))
        // Progress shows a spinner, and Error shows the message with a button that asks to load
        // again.
        when (uiState) {
            PassportProfileUiState.Progress -> CircularProgressIndicator()
            is PassportProfileUiState.Error -> {
                Text(uiState.message)
                Button(onRetryInit) { Text(stringResource(R.string.account_retry)) }
            }
            is PassportProfileUiState.Content -> {
                val account = uiState.account
                // This placeholder is shown for any name, phone or e-mail that is null.
                val none = stringResource(R.string.account_not_set)
                Text(stringResource(R.string.account_name, account.name ?: none))
                TextButton(onChangeName) { Text(stringResource(R.string.account_change_name)) }
                Text(stringResource(R.string.account_phone, account.phone ?: none))
                TextButton(onChangePhone) { Text(stringResource(R.string.account_change_phone)) }
                Text(stringResource(R.string.account_email, account.email ?: none))
                TextButton(onChangeEmail) { Text(stringResource(R.string.account_change_email)) }
                TextButton(onChangePassword) { Text(stringResource(R.string.account_change_password)) }
                availableSocialAccounts.forEach {
                    // The link state goes to onAccountClick, so the caller can choose between
                    // binding and unbinding. Every button is disabled while a binding waits for
                    // its provider.
                    val linked = it in account.socialAccounts
                    val text = if (linked) R.string.account_unbind else R.string.account_bind
                    TextButton({ onAccountClick(it, linked) }, enabled = !uiState.isBinding) {
                        Text(stringResource(text, mapper.mapServiceProviderToStringName(it)))
                    }
                }
            }
        }
        // Progress and Error count as not saved, so the button then reads "close".
        val saved = (uiState as? PassportProfileUiState.Content)?.saved == true
        Button(onBack) { Text(stringResource(if (saved) R.string.account_return else R.string.account_close)) }
    }
    // Drawn after the Column inside the Box, so notices sit over the content at the bottom.
    NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
}
