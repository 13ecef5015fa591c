/*
 * Runs Sber ID sign-in in its own activity. The intent carries the OAuth parameters, the return
 * URL and optional dialog text; the login intent is launched through an activity-result launcher,
 * at once on first creation or when the user confirms the dialog. The Sber ID result code becomes
 * this activity's result, with only the data URI copied into a new intent, and the activity then
 * finishes.
 */
package ru.evtatia.sdk.auth.socialAccounts.sberId

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.socialAccounts.*
import ru.evtatia.sdk.guiCompose.views.dialogs.YmAlertDialog
import stub.oauth.SberIdSdk

/** Signs in with Sber ID (after the dialog text, if any); its redirect to returnUrl is the result's data. */
class SberIdActivity : ComponentActivity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        applyStyle()
        super.onCreate(savedInstanceState)
        // Throws if the activity is started without the parameters extra that createIntent puts
        // in.
        val parameters = intent.getParcelableExtra<SberOauthCodeParameters>(PARAMETERS)!!
        // Registered during onCreate, before the activity is started, as the result API requires.
        val launcher = registerForActivityResult(StartActivityForResult()) {
            // A result without a data URI gives null result data but keeps the result code.
            setResult(it.resultCode, it.data?.data?.let(Intent()::setData))
            finish()
        }
        // The return URL is null if the intent lacks that extra.
        val open = { launcher.launch(SberIdSdk.loginIntent(this, parameters.clientId, parameters.state, intent.getStringExtra(RETURN_URL))) }
        val text = intent.getStringExtra(TEXT)
        // With dialog text, the dialog is shown again after recreation and nothing launches until
        // continue is pressed; dismissing finishes with no result set.
        if (text != null) {
            setContent { YmAlertDialog(getString(R.string.auth_sber_id), text, getString(R.string.account_continue), open, ::finish) }
        } else if (savedInstanceState == null) {
            open()
        }
    }

    companion object {
        private const val PARAMETERS = "ru.evtatia.sdk.auth.sberIdParameters"
        private const val RETURN_URL = "ru.evtatia.sdk.auth.sberIdReturnUrl"
        private const val TEXT = "ru.evtatia.sdk.auth.sberIdDialogText"

        fun createIntent(context: Context, config: Config, parameters: SberOauthCodeParameters, returnUrl: String, dialogText: String?) =
            Intent(context, SberIdActivity::class.java).putExtra(EXTRA_CONFIG, config).putExtra(PARAMETERS, parameters)
                .putExtra(RETURN_URL, returnUrl).putExtra(TEXT, dialogText)
    }
}
