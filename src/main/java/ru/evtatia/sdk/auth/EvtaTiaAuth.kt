package ru.evtatia.sdk.auth

import android.content.Context
import android.content.Intent

object EvtaTiaAuth {
    /** The result's access token (String). */
    const val EXTRA_ACCESS_TOKEN = "accessToken"

    /** The result's signed-in account (UserAccount), the same key the account screens answer with. */
    const val EXTRA_USER_ACCOUNT = "userAccount"

    internal const val EXTRA_CONFIG = "ru.evtatia.sdk.auth.CONFIG"

    /** The intent of the sign-in: RESULT_OK with both extras once signed in, else RESULT_CANCELED. */
    fun auth(context: Context, config: Config): Intent =
        Intent(context, AuthEntryActivity::class.java).putExtra(EXTRA_CONFIG, config)
}
