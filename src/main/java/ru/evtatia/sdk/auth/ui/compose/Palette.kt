/*
 * A light Material 3 color scheme with fixed primary and secondary colors and white content on
 * both; all other roles keep the library defaults.
 */
package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

val webbankirPalette = lightColorScheme(
    primary = Color(0xFF00A651),
    onPrimary = Color.White,
    secondary = Color(0xFF1A3D7C),
    onSecondary = Color.White,
)
