/*
 * Draws the failure screen as a centered column with a title, the failure text and two full-width
 * buttons. The buttons pass their clicks to the caller's callbacks. Notices from the channel
 * appear at the bottom.
 */
package ru.evtatia.sdk.auth.qrAuth.failure.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.guiCompose.views.notice.*

@Composable
internal fun QrAuthFailureScreen(
    state: QrAuthFailureUiState.Content,
    notices: Channel<Notice>,
    onClose: () -> Unit,
    onRetryScan: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.auth_qr_failure_title), style = MaterialTheme.typography.headlineSmall)
            // Shows the throwable's own message, and falls back to the packaged default text only
            // when that message is null.
            Text(state.failure.message ?: stringResource(R.string.auth_qr_failure_text))
            Button(onClick = onRetryScan, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_qr_failure_scan))
            }
            OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_qr_failure_close))
            }
        }
        // It is the Box's last child, so it is drawn after the column and notices sit on top of
        // the content at the bottom edge.
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
