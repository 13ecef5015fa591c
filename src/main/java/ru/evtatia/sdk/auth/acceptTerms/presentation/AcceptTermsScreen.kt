package ru.evtatia.sdk.auth.acceptTerms.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.baseHost
import ru.evtatia.sdk.auth.ui.compose.StepColumn
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/** What accepting means, a link to the terms on the maker's site, and "Принять и продолжить". */
@Composable
internal fun AcceptTermsScreen(
    state: AcceptTermsUiState,
    notices: Channel<Notice>,
    onBack: () -> Unit,
    onAccept: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    StepColumn(notices, stringResource(R.string.auth_accept_terms_title), onBack) {
        Text(stringResource(R.string.auth_accept_terms_text))
        TextButton(onClick = { uriHandler.openUri("https://$baseHost/legal") }) {
            Text(stringResource(R.string.auth_accept_terms_open))
        }
        Button(
            onClick = onAccept,
            enabled = !(state as AcceptTermsUiState.Content).showProgress,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.auth_accept_terms_accept)) }
    }
}
