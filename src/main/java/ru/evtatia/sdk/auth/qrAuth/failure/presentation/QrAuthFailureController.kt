/*
 * Connects the QR auth failure view model to its screen. Effects finish the hosting activity with
 * a result code, exceptions become alert notices sent through a channel, and states are mapped to
 * a content UI state using the route's failure. The screen's two buttons and the system back press
 * send actions back to the view model.
 */
package ru.evtatia.sdk.auth.qrAuth.failure.presentation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.Action
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.Effect
import ru.evtatia.sdk.auth.qrAuth.failure.QrAuthFailureContract.State
import ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthRoute
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
internal fun QrAuthFailureController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: QrAuthRoute.AuthFailure,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // The channel is remembered so recomposition keeps one channel that the screen keeps reading.
    val messages = remember { Channel<Notice>() }

    viewModel.effects.observe { effect ->
        when (effect) {
            Effect.CloseScreen -> {
                // If no activity is available, the effect is ignored.
                activity?.apply {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            Effect.ShowScanScreen -> {
                // result code that sends the caller back to the scanner
                activity?.apply {
                    setResult(200)
                    finish()
                }
            }
        }
    }

    viewModel.exceptions.observe {
        messages.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // The initial value comes from route.failure, so the screen has content before the first state
    // arrives.
    val state = viewModel.states.observeFlowAsUiState(
        QrAuthFailureUiState.Content(route.failure)
    ) {
        it.mapToUiState(route.failure)
    }.value as QrAuthFailureUiState.Content

    QrAuthFailureScreen(
        state,
        messages,
        { viewModel.handleAction(Action.Close) },
        { viewModel.handleAction(Action.RetryScan) },
    )

    // A back press sends the same Close action as the close button.
    BackHandler {
        viewModel.handleAction(Action.Close)
    }
}
