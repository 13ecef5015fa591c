/*
 * Runs the VK ID login screen for a result and passes its silent token and uuid back under this
 * SDK's own extra keys. The launcher is registered on every onCreate, but login starts only on a
 * fresh creation. After recreation, the same registration receives the pending result.
 */
package ru.evtatia.sdk.auth.socialAccounts.vkId

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.socialAccounts.*
import stub.oauth.VkIdSdk

/** Signs in with VK ID and hands back its silent token and uuid (RESULT_OK); anything else cancels. */
class VkIdActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        applyStyle()
        super.onCreate(savedInstanceState)
        val launcher = registerForActivityResult(StartActivityForResult()) {
            val data = it.data
            // Without setResult the activity ends with RESULT_CANCELED, so a cancelled login or a
            // result with no data reaches the caller as a cancel.
            if (it.resultCode == RESULT_OK && data != null) {
                setResult(
                    RESULT_OK,
                    Intent().putExtra("ru.evtatia.sdk.auth.VkIdSilentToken", data.getStringExtra(VkIdSdk.TOKEN))
                        .putExtra("ru.evtatia.sdk.auth.VkIdUuid", data.getStringExtra(VkIdSdk.UUID)),
                )
            }
            finish()
        }
        if (savedInstanceState == null) launcher.launch(VkIdSdk.loginIntent(this))
    }

    companion object {
        fun createIntent(context: Context, config: Config) = Intent(context, VkIdActivity::class.java).putExtra(EXTRA_CONFIG, config)
    }
}
