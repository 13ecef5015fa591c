package ru.evtatia.sdk.auth.confirmationHelp.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
fun ConfirmationHelpScreen(
    uiState: ConfirmationHelpUiState,
    notices: Channel<Notice>,
    onContactSupport: () -> Unit,
    onClose: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onClick = onClose) { Text(stringResource(R.string.auth_finishing_close)) }
            if (uiState is ConfirmationHelpUiState.Content) {
                Text(uiState.title, style = MaterialTheme.typography.headlineSmall)
                Text(uiState.description)
                if (uiState.isEnabled) {
                    Button(onClick = onContactSupport, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.auth_finishing_contact_support))
                    }
                }
            }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
