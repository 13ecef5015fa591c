/*
 * Opens the account profile screens. EvtaTiaAccount.profile packs a Config and an optional
 * UserAccount into the intent, and AccountEntryActivity reads them back and applies the configured
 * theme. It then hands both, with a component built from the config, to AccountNavHost. Each
 * onCreate creates a fresh ResultData for the screens to share.
 */
package ru.evtatia.sdk.auth

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.account.AccountNavHost
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * These keys differ from the sign-in activity's config key, so each activity reads only the intent
 * built by its own entry function.
 */
private const val EXTRA_CONFIG = "ru.evtatia.sdk.auth.ACCOUNT_CONFIG"
private const val EXTRA_ACCOUNT = "ru.evtatia.sdk.auth.ACCOUNT"

object EvtaTiaAccount {
    /**
     * The intent of the profile of account, or of config.accessToken's account loaded from the
     * server. It ends RESULT_OK with the changed account under "userAccount", else RESULT_CANCELED.
     */
    fun profile(context: Context, config: Config, account: UserAccount? = null): Intent =
        Intent(context, AccountEntryActivity::class.java).putExtra(EXTRA_CONFIG, config).putExtra(EXTRA_ACCOUNT, account)
}

class AccountEntryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The config is required: an intent not built by profile() throws here. setTheme comes
        // before super.onCreate so the window is created with that theme.
        val config = IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)!!
        if (config.style != 0) setTheme(config.style)
        super.onCreate(savedInstanceState)
        // Null when profile was called without an account.
        val account = IntentCompat.getParcelableExtra(intent, EXTRA_ACCOUNT, UserAccount::class.java)
        val component = AccountEntryActivityComponent(config)
        val resultData = ResultData()
        setContent {
            YooTheme {
                // A missing remoteConfig becomes one with every text null; ProcessMapper is
                // flagged for the account flow.
                AccountNavHost(
                    component, config, account, resultData, config.remoteConfig ?: RemoteConfig(), ProcessMapper(accountFlow = true), ResourceMapper(this),
                )
            }
        }
    }
}
