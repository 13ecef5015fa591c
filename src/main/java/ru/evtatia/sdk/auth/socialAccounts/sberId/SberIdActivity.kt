package ru.evtatia.sdk.auth.socialAccounts.sberId

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.socialAccounts.EXTRA_CONFIG
import ru.evtatia.sdk.auth.socialAccounts.applyStyle
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.dialogs.YmAlertDialog
import stub.oauth.SberIdSdk

/**
 * Signs in with Sber ID (after the dialog text, when there is one) and hands its redirect to the
 * return address back as the result's data; any other answer cancels.
 */
class SberIdActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        applyStyle()
        super.onCreate(savedInstanceState)
        val parameters = IntentCompat.getParcelableExtra(intent, EXTRA_PARAMETERS, SberOauthCodeParameters::class.java)!!
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            setResult(it.resultCode, it.data?.data?.let { uri -> Intent().setData(uri) })
            finish()
        }
        val open = {
            launcher.launch(SberIdSdk.loginIntent(this, parameters.clientId, parameters.state, intent.getStringExtra(EXTRA_RETURN_URL)))
        }
        val dialogText = intent.getStringExtra(EXTRA_DIALOG_TEXT)
        if (dialogText != null) {
            setContent {
                YooTheme {
                    YmAlertDialog(getString(R.string.auth_sber_id), dialogText, getString(R.string.account_continue), open, ::finish)
                }
            }
        } else if (savedInstanceState == null) {
            open()
        }
    }

    companion object {
        private const val EXTRA_PARAMETERS = "ru.evtatia.sdk.auth.sberIdParameters"
        private const val EXTRA_RETURN_URL = "ru.evtatia.sdk.auth.sberIdReturnUrl"
        private const val EXTRA_DIALOG_TEXT = "ru.evtatia.sdk.auth.sberIdDialogText"

        fun createIntent(
            context: Context,
            config: Config,
            parameters: SberOauthCodeParameters,
            returnUrl: String,
            dialogText: String?,
        ): Intent = Intent(context, SberIdActivity::class.java)
            .putExtra(EXTRA_CONFIG, config)
            .putExtra(EXTRA_PARAMETERS, parameters)
            .putExtra(EXTRA_RETURN_URL, returnUrl)
            .putExtra(EXTRA_DIALOG_TEXT, dialogText)
    }
}
