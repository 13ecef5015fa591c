/*
 * Notices are alert or success messages made only through the companion factories. NoticeHost
 * drains a channel of them and shows each as a snackbar for three seconds, one at a time, in
 * arrival order.
 */
package ru.evtatia.sdk.guiCompose.views.notice

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.delay

class Notice private constructor(val message: String, val isAlert: Boolean) {
    companion object {
        fun alert(message: String) = Notice(message, true)
        fun success(message: String) = Notice(message, false)
    }
}

@Composable
fun NoticeHost(notices: ReceiveChannel<Notice>, modifier: Modifier = Modifier) {
    var shown by remember { mutableStateOf<Notice?>(null) }
    // Keyed on the channel, so a new channel restarts the loop. The loop ends once the channel is
    // closed and emptied, and notices sent during a display wait in the channel.
    LaunchedEffect(notices) {
        for (notice in notices) {
            shown = notice
            delay(3000)
            shown = null
        }
    }
    shown?.let {
        val colors = MaterialTheme.colorScheme
        Snackbar(
            modifier = modifier,
            containerColor = if (it.isAlert) colors.error else colors.primary,
            contentColor = if (it.isAlert) colors.onError else colors.onPrimary,
        ) { Text(it.message) }
    }
}
