/*
 * Connects the Esia runtime view model to its Compose screen. Finish calls onBack. Open reads
 * OAuth parameters from the hosting activity's intent and launches the Esia flow, or sends Cancel
 * back to the view model when they are absent. All other effects go to showEffect. View model
 * exceptions become an alert in a notice channel that is shared with the screen and openEsia, and
 * states are mapped to EsiaUiState starting from Empty.
 */
package ru.evtatia.sdk.auth.socialAccounts.esia.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.socialAccounts.esia.Esia
import ru.evtatia.sdk.auth.utils.findActivity
import ru.evtatia.sdk.auth.utils.openEsia
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
internal fun EsiaController(
    viewModel: RuntimeViewModel<Esia.State, Esia.Action, Esia.Effect>,
    showEffect: (Esia.Effect) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Remembered so that one channel survives recomposition and is shared by both observers, the
    // screen and openEsia.
    val noticeHandler = remember { Channel<Notice>() }
    // Is null when no activity is found for the context, which turns every Open effect into a
    // Cancel.
    val intent = context.findActivity()?.intent
    viewModel.effects.observe(
        onEffect = remember(onBack, intent, context, noticeHandler, viewModel, showEffect) {
            { effect ->
                when (effect) {
                    is Esia.Effect.Finish -> onBack()

                    is Esia.Effect.Open -> {
                        val parameters =
                            intent?.getParcelableExtra<EsiaOauthCodeParameters>("ru.evtatia.sdk.auth.esiaOauthCodeParameters")
                        if (parameters != null) {
                            context.openEsia(
                                parameters = parameters,
                                noticeHandler = noticeHandler
                            )
                        } else {
                            // Without parameters the flow cannot start, so Open is answered with
                            // Cancel.
                            viewModel.handleAction(Esia.Action.Cancel)
                        }
                    }

                    else -> showEffect(effect)
                }
            }
        }
    )
    viewModel.exceptions.observe(
        onEffect = remember(noticeHandler, context) {
            {
                // Every exception yields the same generic error text, and the exception's details
                // are not shown.
                noticeHandler.send(Notice.alert(message = context.getString(R.string.auth_default_error)))
            }
        }
    )
    EsiaScreen(
        uiState = viewModel
            .states
            .observeFlowAsUiState(initialState = EsiaUiState.Empty) { mapToUiState(it) }
            .value,
        noticeHandler = noticeHandler,
        onBack = onBack,
        onOpenClick = { viewModel.handleAction(Esia.Action.Open) }
    )
}
