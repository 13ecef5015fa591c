/*
 * Loading screen. It maps the domain state either to Progress or to an Error holding text that
 * ResourceMapper makes from the failure. It draws a centred spinner for Progress, or the message
 * with retry and close buttons for Error.
 */
package ru.evtatia.sdk.auth.loading.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.loading.AuthLoading.State
import ru.evtatia.sdk.auth.utils.ResourceMapper

internal sealed interface AuthLoadingUiState {
    data object Progress : AuthLoadingUiState
    data class Error(val message: String) : AuthLoadingUiState
}

internal fun State.mapToUiState(resourceMapper: ResourceMapper) = when (this) {
    State.Progress -> AuthLoadingUiState.Progress
    is State.Error -> AuthLoadingUiState.Error(resourceMapper.map(failure))
}

@Composable
internal fun AuthLoadingScreen(uiState: AuthLoadingUiState, onRetry: () -> Unit, onClose: () -> Unit) = Column(
    Modifier.fillMaxSize().padding(24.dp),
    Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    Alignment.CenterHorizontally,
) {
    // Only the Error state shows actions; onRetry and onClose are passed straight to the buttons.
    if (uiState is AuthLoadingUiState.Error) {
        Text(uiState.message)
        Button(onRetry) { Text(stringResource(R.string.auth_loading_retry)) }
        // Close reuses the phone step's close string.
        TextButton(onClose) { Text(stringResource(R.string.auth_phone_close)) }
    } else {
        CircularProgressIndicator()
    }
}
