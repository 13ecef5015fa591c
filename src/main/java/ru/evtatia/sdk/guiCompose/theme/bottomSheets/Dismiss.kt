package ru.evtatia.sdk.guiCompose.theme.bottomSheets

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hides the sheet, then calls [callback] (also when the hiding is cut short). */
@OptIn(ExperimentalMaterial3Api::class)
fun SheetState.dismiss(coroutineScope: CoroutineScope, callback: () -> Unit) {
    coroutineScope.launch { hide() }.invokeOnCompletion { callback() }
}
