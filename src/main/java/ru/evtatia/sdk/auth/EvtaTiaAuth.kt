/*
 * Starts the sign-in screens. EvtaTiaAuth.auth puts the Config into an intent for
 * AuthEntryActivity, and the activity applies the configured theme. It then builds the component,
 * hands it the logger set through initAuthAnalyticsLogger and hosts AuthNavHost. finishWithResult
 * returns the access token and account under the public extra keys.
 */
package ru.evtatia.sdk.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AuthNavHost
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.theme.YooTheme

private const val EXTRA_CONFIG = "ru.evtatia.sdk.auth.CONFIG"

object EvtaTiaAuth {
    const val EXTRA_ACCESS_TOKEN = "accessToken"
    const val EXTRA_USER_ACCOUNT = "userAccount"
    /**
     * Process-wide and copied into each component when AuthEntryActivity is created, so a logger
     * set later reaches only activities created after it.
     */
    internal var analyticsLogger: AuthAnalyticsLogger? = null

    fun initAuthAnalyticsLogger(logger: AuthAnalyticsLogger) {
        analyticsLogger = logger
    }

    /** The sign-in: RESULT_OK with the token and account, else RESULT_CANCELED. */
    fun auth(context: Context, config: Config): Intent =
        Intent(context, AuthEntryActivity::class.java).putExtra(EXTRA_CONFIG, config)
}

class AuthEntryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The config is required: an intent not built by auth() throws here. The theme is set
        // before super.onCreate so the window uses it.
        val config = IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)!!
        if (config.style != 0) setTheme(config.style)
        super.onCreate(savedInstanceState)
        // The reference is copied once, so all screens of this activity log to the logger that was
        // current at creation.
        val component = AuthEntryActivityComponent(config).apply { analyticsLogger = EvtaTiaAuth.analyticsLogger }
        val resultData = ResultData()
        val resourceMapper = ResourceMapper(this)
        setContent {
            YooTheme {
                AuthNavHost(component, config, resultData, config.remoteConfig ?: RemoteConfig(), ProcessMapper(), resourceMapper)
            }
        }
    }

    /**
     * Sets RESULT_OK and closes the activity; a null userAccount still puts the key, with a null
     * value.
     */
    fun finishWithResult(accessToken: String, userAccount: UserAccount?) {
        val data = Intent().putExtra(EvtaTiaAuth.EXTRA_ACCESS_TOKEN, accessToken)
        setResult(RESULT_OK, data.putExtra(EvtaTiaAuth.EXTRA_USER_ACCOUNT, userAccount))
        finish()
    }
}
