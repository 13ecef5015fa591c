package ru.evtatia.sdk.auth.finishing.success.presentation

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

/** While failure is null the account is being loaded; with one, retry or close. */
@Composable
fun AuthFinishingSuccessScreen(
    applicationName: String?,
    failure: String?,
    notices: Channel<Notice>,
    onRetry: () -> Unit,
    onClose: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(
                applicationName?.let { stringResource(R.string.auth_finishing_success_app, it) }
                    ?: stringResource(R.string.auth_finishing_success_title),
                style = MaterialTheme.typography.headlineSmall,
            )
            if (failure == null) {
                Text(stringResource(R.string.auth_finishing_success_progress))
            } else {
                Text(failure)
                Button(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.auth_finishing_retry))
                }
                OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.auth_finishing_close))
                }
            }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
