package ru.evtatia.sdk.auth.socialAccounts

import android.app.Activity
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.Config

internal const val EXTRA_CONFIG = "ru.evtatia.sdk.auth.config"

/** Takes the look the caller's Config asks for; call before super.onCreate. */
internal fun Activity.applyStyle() {
    IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)?.style?.takeIf { it != 0 }?.let(::setTheme)
}
