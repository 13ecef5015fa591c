package ru.evtatia.sdk.auth.oauth.notFound.presentation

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

/** text replaces the default explanation when the host gives one. */
@Composable
fun OauthNotFoundScreen(
    title: String,
    text: String?,
    inProgress: Boolean,
    notices: Channel<Notice>,
    onContinueByPhone: () -> Unit,
    onBack: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.auth_finishing_back)) }
            Text(title, style = MaterialTheme.typography.headlineSmall)
            Text(text ?: stringResource(R.string.auth_oauth_not_found_text))
            Button(onClick = onContinueByPhone, enabled = !inProgress, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_oauth_not_found_by_phone))
            }
        }
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
    }
}
