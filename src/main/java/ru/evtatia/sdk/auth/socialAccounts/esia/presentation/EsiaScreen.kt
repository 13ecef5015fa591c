/*
 * Draws the ESIA waiting screen: an explanation, a button that calls onOpenClick to open the page
 * again, and a back button, with notices from the channel shown at the bottom centre.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia
import ru.evtatia.sdk.guiCompose.views.notice.*

internal sealed interface EsiaUiState {
    data object Empty : EsiaUiState
}

/**
 * Esia.State has one case, so the result is always Empty; a new case would stop this when from
 * compiling until it is mapped.
 */
internal fun mapToUiState(state: Esia.State) = when (state) {
    Esia.State.Empty -> EsiaUiState.Empty
}

/** Waits for ESIA's answer; the page may be opened again. */
@Composable
internal fun EsiaScreen(uiState: EsiaUiState, noticeHandler: Channel<Notice>, onBack: () -> Unit, onOpenClick: () -> Unit) =
    Box(Modifier.padding(16.dp)) {
        Column {
            Text(stringResource(R.string.account_esia_text))
            Button(onOpenClick) { Text(stringResource(R.string.account_esia_open)) }
            TextButton(onBack) { Text(stringResource(R.string.account_back)) }
        }
        // Drawn after the column inside the Box, so notices sit on top of it.
        NoticeHost(noticeHandler, Modifier.align(Alignment.BottomCenter))
    }
