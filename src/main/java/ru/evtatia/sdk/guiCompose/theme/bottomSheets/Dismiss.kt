/*
 * Hides the sheet in the given scope, then runs the callback once the hide job ends, whether it
 * finished, failed or was cancelled.
 */
package ru.evtatia.sdk.guiCompose.theme.bottomSheets

import androidx.compose.material3.*
import kotlinx.coroutines.*

@OptIn(ExperimentalMaterial3Api::class)
fun SheetState.dismiss(coroutineScope: CoroutineScope, callback: () -> Unit) {
    coroutineScope.launch { hide() }.invokeOnCompletion { callback() }
}
