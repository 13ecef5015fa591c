/*
 * A Material 3 alert dialog with a title, text and a single confirm button. A back press or
 * outside tap calls onDismiss, and the dialog stays up as long as the caller keeps composing it.
 */
package ru.evtatia.sdk.guiCompose.views.dialogs

import androidx.compose.material3.*
import androidx.compose.runtime.Composable

@Composable
fun YmAlertDialog(title: String, text: String, confirmText: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
    )
}
