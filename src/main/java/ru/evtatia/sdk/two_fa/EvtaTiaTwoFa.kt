/*
 * Entry point of the two-factor flow. confirm builds the intent that starts TwoFaActivity with a
 * Config. The activity wires one TwoFaApi into the four interactors and hands them to
 * TwoFaNavHost, and the caller gets RESULT_OK on success or RESULT_CANCELED when the flow is
 * closed.
 */
package ru.evtatia.sdk.two_fa

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.*
import androidx.core.content.IntentCompat
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.api.TwoFaApi
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmInteractor
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallInteractor
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmInteractor
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

private const val EXTRA_CONFIG = "ru.evtatia.sdk.two_fa.CONFIG"

object EvtaTiaTwoFa {
    /**
     * Shared by the whole process and read by each later TwoFaActivity when it composes; null
     * until initTwoFaAnalyticsLogger is called.
     */
    internal var analyticsLogger: AnalyticsLogger? = null

    fun initTwoFaAnalyticsLogger(logger: AnalyticsLogger) {
        analyticsLogger = logger
    }

    fun confirm(context: Context, config: Config): Intent =
        Intent(context, TwoFaActivity::class.java).putExtra(EXTRA_CONFIG, config)
}

class TwoFaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The intent must come from confirm; without the extra, the !! throws and the activity
        // fails to start.
        val config = IntentCompat.getParcelableExtra(intent, EXTRA_CONFIG, Config::class.java)!!
        // Zero keeps the manifest theme. Any other value is applied before super.onCreate, so the
        // activity is created with it.
        if (config.style != 0) setTheme(config.style)
        super.onCreate(savedInstanceState)
        // All four interactors share this one client, which is built again each time the activity
        // is created.
        val api = TwoFaApi(config.hostUrl, config.accessToken)
        val entryPoint = EntryPointInteractor(api)
        val sms = SmsConfirmInteractor(api)
        val call = PhoneCallInteractor(api)
        val email = EmailConfirmInteractor(api)
        val resourceMapper = ResourceMapper(this)
        setContent {
            MaterialTheme {
                Surface {
                    TwoFaNavHost(
                        entryPointInteractor = entryPoint,
                        smsConfirmInteractor = sms,
                        phoneCallInteractor = call,
                        emailConfirmInteractor = email,
                        config = config,
                        resourceMapper = resourceMapper,
                        analyticsLogger = EvtaTiaTwoFa.analyticsLogger,
                        onConfirmSuccess = { finishWith(RESULT_OK) },
                        onConfirmClosed = { finishWith(RESULT_CANCELED) },
                    )
                }
            }
        }
    }

    private fun finishWith(result: Int) {
        setResult(result)
        finish()
    }
}
