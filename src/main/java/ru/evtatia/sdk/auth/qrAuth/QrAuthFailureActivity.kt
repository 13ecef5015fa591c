/*
 * Hosts the QR-auth failure screen as a separate activity. The intent factory stores the failure
 * inside a QrAuthRoute.AuthFailure extra. onCreate reads it back, gets the RuntimeViewModel from
 * QrAuthFailureViewModelFactory and draws QrAuthFailureController in YooTheme.
 */
package ru.evtatia.sdk.auth.qrAuth

import android.content.*
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract
import ru.evtatia.sdk.auth.qrAuth.failure.impl.QrAuthFailureViewModelFactory
import ru.evtatia.sdk.auth.qrAuth.failure.presentation.QrAuthFailureController
import ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthRoute
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.march.RuntimeViewModel

class QrAuthFailureActivity : ComponentActivity() {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs the extra set by intent(); started without it, this cast throws.
        val route = intent.getSerializableExtra(EXTRA_ROUTE) as QrAuthRoute.AuthFailure
        val viewModel = ViewModelProvider(this, QrAuthFailureViewModelFactory())[RuntimeViewModel::class.java]
            as RuntimeViewModel<QrAuthFailureContract.State, QrAuthFailureContract.Action, QrAuthFailureContract.Effect>
        setContent { YooTheme { QrAuthFailureController(viewModel, route) } }
    }

    companion object {
        private const val EXTRA_ROUTE = "ru.evtatia.sdk.auth.qrAuth.route"

        /**
         * The route is put as a Serializable extra, so everything it holds must serialize.
         */
        fun intent(context: Context, failure: Throwable): Intent =
            Intent(context, QrAuthFailureActivity::class.java)
                .putExtra(EXTRA_ROUTE, QrAuthRoute.AuthFailure(failure))
    }
}
