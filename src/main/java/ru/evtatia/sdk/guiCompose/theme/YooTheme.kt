package ru.evtatia.sdk.guiCompose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun YooTheme(colors: ColorScheme = lightColorScheme(), content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colors, content = content)
}
