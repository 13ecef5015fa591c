package ru.evtatia.sdk.auth.qrAuth.failure.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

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
            Text(state.failure.message ?: stringResource(R.string.auth_qr_failure_text))
            Button(onClick = onRetryScan, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_qr_failure_scan))
            }
            OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_qr_failure_close))
            }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
