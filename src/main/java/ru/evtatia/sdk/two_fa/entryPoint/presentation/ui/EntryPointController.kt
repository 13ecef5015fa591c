/*
 * Loads the channel list on entry and passes it to onConfirmSuccess. On a TwoFaException it shows
 * the mapped error with retry and close buttons.
 */
package ru.evtatia.sdk.two_fa.entryPoint.presentation.ui

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.api.TwoFaException
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.ui.TwoFaColumn
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

@Composable
fun EntryPointController(
    config: Config,
    interactor: EntryPointInteractor,
    resourceMapper: ResourceMapper,
    onConfirmFailed: () -> Unit,
    onConfirmSuccess: (List<SessionType>) -> Unit,
) {
    var attempt by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on attempt, so each retry click reruns the load. The error is cleared first, so the
    // loading text shows again.
    LaunchedEffect(attempt) {
        error = null
        try {
            // The list passed on can be empty.
            onConfirmSuccess(interactor.getOptions(config.processId))
        } catch (e: TwoFaException) {
            error = resourceMapper.error(e)
        }
    }
    TwoFaColumn {
        Text(error ?: stringResource(R.string.two_fa_loading))
        if (error != null) {
            Button(onClick = { attempt++ }) { Text(stringResource(R.string.two_fa_retry)) }
            TextButton(onClick = onConfirmFailed) { Text(stringResource(R.string.two_fa_close)) }
        }
    }
}
