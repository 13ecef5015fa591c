/*
 * Composable that links the ConfirmationHelp view model to its screen. Effects of type ShowSupport
 * open the feedback page. View-model exceptions become alert notices sent through a channel that
 * the screen reads. States are mapped to UI state together with the route's title, its description
 * and isEnabled. The screen's support tap sends Action.ShowSupport, and close navigates back.
 */
package ru.evtatia.sdk.auth.confirmationHelp.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.baseHost
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.confirmationHelp.ConfirmationHelp
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/**
 * Top-level value, so it is built once from baseHost and a fixed page anchor.
 */
private val feedbackUrl = "https://$baseHost/page?id=536016#feedback"

@Composable
fun ConfirmationHelpController(
    viewModel: RuntimeViewModel<
            ConfirmationHelp.State,
            ConfirmationHelp.Action,
            ConfirmationHelp.Effect,
            >,
    route: AuthRoute.ConfirmationHelp,
    isEnabled: Boolean,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    // remember keeps one channel across recompositions. Without it, notices could go to a channel
    // the screen no longer reads.
    val notices = remember {
        Channel<Notice>()
    }
    val uriHandler = LocalUriHandler.current
    // Only ShowSupport is handled, and it opens the URL in the external URI handler.
    viewModel.effects.observe { effect ->
        when (effect) {
            is ConfirmationHelp.Effect.ShowSupport -> {
                uriHandler.openUri(feedbackUrl)
            }
        }
    }

    viewModel.exceptions.observe {
        // The channel has no buffer, so send suspends until the screen takes the notice.
        notices.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }
    // Init is shown until the first state arrives.
    val uiState by viewModel.states
        .observeFlowAsUiState(ConfirmationHelpUiState.Init) { state ->
            mapToUiState(state, route.title, route.description, isEnabled)
        }

    ConfirmationHelpScreen(
        uiState = uiState,
        notices = notices,
        onContactSupport = {
            viewModel.handleAction(ConfirmationHelp.Action.ShowSupport)
        },
        onClose = {
            navigationActions.back()
        }
    )
}
