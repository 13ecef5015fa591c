package ru.evtatia.sdk.auth

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Surface
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.auth.AuthNavHost
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/** Hosts the sign-in started by EvtaTiaAuth.auth. */
class AuthEntryActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val config = IntentCompat.getParcelableExtra(intent, EvtaTiaAuth.EXTRA_CONFIG, Config::class.java)!!
        if (config.style != 0) setTheme(config.style)
        super.onCreate(savedInstanceState)
        val component = AuthEntryActivityComponent(config)
        val resultData = ResultData()
        val resourceMapper = ResourceMapper(this)
        setContent {
            YooTheme {
                Surface {
                    AuthNavHost(component, config, resultData, config.remoteConfig ?: RemoteConfig(), ProcessMapper(), resourceMapper)
                }
            }
        }
    }

    /** Ends the sign-in with RESULT_OK, the token and the account. */
    fun finishWithResult(accessToken: String, userAccount: UserAccount?) {
        setResult(
            RESULT_OK,
            Intent().putExtra(EvtaTiaAuth.EXTRA_ACCESS_TOKEN, accessToken).putExtra(EvtaTiaAuth.EXTRA_USER_ACCOUNT, userAccount)
        )
        finish()
    }
}
