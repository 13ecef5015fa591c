/*
 * Runs the ESIA step in its own activity. A RuntimeViewModel from EsiaViewModelFactoryImpl drives
 * EsiaController, Open is sent on first creation, and a redirect delivered through onNewIntent
 * becomes HandleRedirect. The ReturnRedirect effect sets its URI as result data and finishes; the
 * back callback finishes without setting a result, leaving RESULT_CANCELED.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.socialAccounts.*
import ru.evtatia.sdk.auth.socialAccounts.esia.impl.EsiaViewModelFactoryImpl
import ru.evtatia.sdk.auth.socialAccounts.esia.presentation.EsiaController
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.march.RuntimeViewModel

/** Opens the ESIA page; its redirect, coming back here as a new intent, is the result's data (RESULT_OK). */
class EsiaActivity : ComponentActivity() {
    /**
     * Assigned in onCreate, which onNewIntent relies on having run.
     */
    private lateinit var viewModel: RuntimeViewModel<Esia.State, Esia.Action, Esia.Effect>

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        // applyStyle sets the theme, so it must run before super.onCreate and setContent.
        applyStyle()
        super.onCreate(savedInstanceState)
        // The unchecked cast holds only if the factory creates a RuntimeViewModel over Esia's
        // types.
        viewModel = ViewModelProvider(this, EsiaViewModelFactoryImpl())[RuntimeViewModel::class.java] as RuntimeViewModel<Esia.State, Esia.Action, Esia.Effect>
        setContent {
            YooTheme {
                EsiaController(viewModel, {
                    if (it is Esia.Effect.ReturnRedirect) {
                        setResult(RESULT_OK, Intent().setData(it.uri))
                        finish()
                    }
                }, ::finish)
            }
        }
        // Skipped after recreation so the page is not opened a second time.
        if (savedInstanceState == null) viewModel.handleAction(Esia.Action.Open)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without data is ignored.
        intent.data?.let { viewModel.handleAction(Esia.Action.HandleRedirect(it)) }
    }

    companion object {
        /**
         * The parameters are stored under a literal key, so any reader must use the same string.
         */
        fun createIntent(context: Context, config: Config, parameters: EsiaOauthCodeParameters): Intent =
            Intent(context, EsiaActivity::class.java).putExtra(EXTRA_CONFIG, config)
                .putExtra("ru.evtatia.sdk.auth.esiaOauthCodeParameters", parameters)
    }
}
