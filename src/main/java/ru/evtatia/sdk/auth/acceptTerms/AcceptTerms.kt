/*
 * The accept-terms step of a sign-in process. AcceptTerms declares its states, actions and
 * effects, and AcceptTermsController connects a RuntimeViewModel to AcceptTermsScreen. Pressing
 * the button sends Accept with the route's process id. The controller turns effects into
 * navigation to the next step, error notices or an expiry dialog, and reports the screen to
 * analytics once.
 */
package ru.evtatia.sdk.auth.acceptTerms

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.*
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.*
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms.State
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.*

interface AcceptTerms {
    // Content leaves the accept button enabled; Progress disables it while acceptance is in
    // flight.
    sealed interface State {
        data object Content : State
        data object Progress : State
    }

    // Accept and SendAnalyticsForScreen come from the screen; EnrollmentSuccess and Fail are the
    // results that the interactor returns.
    sealed interface Action {
        data class Accept(val processId: String) : Action
        data class SendAnalyticsForScreen(val processType: ProcessType) : Action
        data class EnrollmentSuccess(val process: EnrollmentProcess) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: EnrollmentProcess) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
    }
}

data class AcceptTermsUiState(val showProgress: Boolean)

/**
 * Progress maps to showProgress true, Content to false.
 */
fun State.mapToUiState() = AcceptTermsUiState(this == State.Progress)

@Composable
internal fun AcceptTermsController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.AcceptTerms,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    /**
     * Remembered so the same channel survives recomposition; both effects and exceptions send
     * their notices into it for StepColumn.
     */
    val notices = remember { Channel<Notice>() }
    /**
     * Saveable, so an open expiry dialog is shown again after the activity is recreated.
     */
    var showExpire by rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe {
        when (it) {
            is Effect.ShowNextStep -> navigationActions.navigate(it.process, route)
            is Effect.ShowFailure -> notices.noticeError(resourceMapper.map(it.failure))
            Effect.ShowExpireDialog -> showExpire = true
        }
    }
    /**
     * Any exception from the view model shows the generic error text rather than a mapped failure.
     */
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    /**
     * Starts with showProgress true, so the button stays disabled until the first state arrives.
     */
    val state by viewModel.states.observeFlowAsUiState(AcceptTermsUiState(true)) { it.mapToUiState() }

    AcceptTermsScreen(state, notices, navigationActions::back) { viewModel.handleAction(Action.Accept(route.processId)) }
    /**
     * Dismissing only clears the flag; the dialog's action calls navigationActions.reset.
     */
    if (showExpire) ExpireDialog(resourceMapper, route.processType, navigationActions::reset) { showExpire = false }
    /**
     * Keyed on Unit, so the analytics action is sent once when the screen enters composition, not
     * on each recomposition.
     */
    LaunchedEffect(Unit) { viewModel.handleAction(Action.SendAnalyticsForScreen(route.processType)) }
}

@Composable
internal fun AcceptTermsScreen(state: AcceptTermsUiState, notices: Channel<Notice>, onBack: () -> Unit, onAccept: () -> Unit) {
    StepColumn(notices, stringResource(R.string.auth_accept_terms_title), onBack) {
        Text(stringResource(R.string.auth_accept_terms_text))
        // The third argument is enabled, so the button is inert while progress shows.
        Button(onAccept, Modifier.fillMaxWidth(), !state.showProgress) { Text(stringResource(R.string.auth_accept_terms_accept)) }
    }
}
