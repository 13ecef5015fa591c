package ru.evtatia.sdk.auth.socialAccounts.esia.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

internal sealed interface EsiaUiState {
    data object Empty : EsiaUiState
}

internal fun mapToUiState(state: Esia.State): EsiaUiState = when (state) {
    Esia.State.Empty -> EsiaUiState.Empty
}

@Composable
internal fun EsiaScreen(uiState: EsiaUiState, noticeHandler: Channel<Notice>, onBack: () -> Unit, onOpenClick: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(Modifier.align(Alignment.Center), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.account_esia_title), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.account_esia_text))
            Button(onClick = onOpenClick) { Text(stringResource(R.string.account_esia_open)) }
            TextButton(onClick = onBack) { Text(stringResource(R.string.account_back)) }
        }
        NoticeHost(noticeHandler, Modifier.align(Alignment.BottomCenter))
    }
}
