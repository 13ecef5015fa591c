package ru.evtatia.sdk.auth.loading.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R

@Composable
internal fun AuthLoadingScreen(uiState: AuthLoadingUiState, onRetry: () -> Unit, onClose: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when (uiState) {
            AuthLoadingUiState.Progress -> CircularProgressIndicator()
            is AuthLoadingUiState.Error -> {
                Text(uiState.message)
                Button(onClick = onRetry) { Text(stringResource(R.string.auth_loading_retry)) }
                TextButton(onClick = onClose) { Text(stringResource(R.string.auth_phone_close)) }
            }
        }
    }
}
