/*
 * Applies MaterialTheme with the given color scheme, the library's light scheme by default.
 */
package ru.evtatia.sdk.guiCompose.theme

import androidx.compose.material3.*
import androidx.compose.runtime.Composable

@Composable
fun YooTheme(colors: ColorScheme = lightColorScheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
