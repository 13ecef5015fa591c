package ru.evtatia.sdk.auth.finishing.failure.presentation

import androidx.activity.compose.BackHandler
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

/** Close and Back call finish; the support button shows only where the state asks for it. */
@Composable
fun AuthFinishingFailureScreen(
    uiState: AuthFinishingFailureUiState,
    notice: Channel<Notice>,
    openContacts: () -> Unit,
    confirm: () -> Unit,
    finish: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onClick = finish) { Text(stringResource(R.string.auth_finishing_close)) }
            if (uiState is AuthFinishingFailureUiState.Content) {
                Text(stringResource(R.string.auth_finishing_failure_title), style = MaterialTheme.typography.headlineSmall)
                Text(uiState.failure)
                Button(onClick = confirm, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.auth_finishing_failure_confirm))
                }
                if (uiState.showSupportButton) {
                    OutlinedButton(onClick = openContacts, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.auth_finishing_contact_support))
                    }
                }
            }
        }
        NoticeHost(notice, Modifier.align(Alignment.BottomCenter))
    }
    BackHandler(onBack = finish)
}
