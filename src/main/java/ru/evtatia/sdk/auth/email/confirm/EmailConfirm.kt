/*
 * Implements the email-code step of login. The business logic filters typed codes, submits a
 * complete code once, throttles resends and turns failures into notices or an expiry dialog.
 * Background results come back as Resent or Answer actions. EmailConfirmController reacts to
 * effects by navigating, posting error notices or opening ExpireDialog, while EmailConfirmScreen
 * shows the code field and a resend countdown.
 */
package ru.evtatia.sdk.auth.email.confirm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import org.threeten.bp.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.*
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.State
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.*
import ru.evtatia.sdk.marchcompose.extensions.*

interface EmailConfirm {
    // nextResendFrom is the earliest time a resend is allowed; it starts from the route and is
    // replaced after each successful resend.
    data class State(val code: String = "", val nextResendFrom: OffsetDateTime)

    sealed interface Action {
        data class CodeChanged(val code: String, val secretLength: Int, val processId: String) : Action
        data class Resend(val processId: String) : Action
        data class Resent(val nextResendFrom: OffsetDateTime) : Action
        data class Answer(val effect: Effect) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
    }
}

interface EmailConfirmInteractor {
    suspend fun confirm(processId: String, code: String): Result<Process>

    suspend fun resend(processId: String): Result<OffsetDateTime>
}

internal class EmailConfirmInteractorImpl(private val login: LoginRepository) : EmailConfirmInteractor {
    override suspend fun confirm(processId: String, code: String) = login.confirmEmail(processId, code)

    override suspend fun resend(processId: String) = login.resendEmailCode(processId).map { it.nextResendFrom.value }
}

internal class EmailConfirmBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: EmailConfirmInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.CodeChanged -> {
            // Non-digits are dropped and the rest is cut to secretLength; with secretLength 6, the
            // input "12 34-567" becomes "123456".
            val code = action.code.filter(Char::isDigit).take(action.secretLength)
            // Confirmation runs only for a full-length code that differs from the stored one. A
            // shorter code such as "12345" just updates the field, and repeating the same complete
            // code sends nothing.
            if (code.length < action.secretLength || code == state.code) show(state.copy(code = code)) else show(state.copy(code = code)) {
                Action.Answer(interactor.confirm(action.processId, code).fold(Effect::ShowNextStep) { Effect.ShowFailure(it.asFailure()) })
            }
        }
        is Action.Resend -> if (OffsetDateTime.now() < state.nextResendFrom) show(state) else show(state) {
            // A tap before nextResendFrom, judged by the device clock, leaves the state unchanged.
            // Otherwise success yields Resent, which clears the typed code and stores the new
            // time; failure yields an Answer carrying ShowFailure.
            interactor.resend(action.processId).fold(Action::Resent) { Action.Answer(Effect.ShowFailure(it.asFailure())) }
        }
        is Action.Resent -> show(state.copy(code = "", nextResendFrom = action.nextResendFrom))
        is Action.Answer -> when (val failure = (action.effect as? Effect.ShowFailure)?.failure) {
            // A non-failure effect such as ShowNextStep passes through unchanged. Any failure
            // clears the typed code, and a failure whose isExpiry is true becomes ShowExpireDialog
            // instead of a notice.
            null -> show(state, action.effect)
            else -> show(state.copy(code = ""), if (failure.isExpiry) Effect.ShowExpireDialog else action.effect)
        }
    }

    /**
     * Hands the state, an optional effect and an optional background command to showing, together
     * with the two callbacks.
     */
    private fun show(state: State, effect: Effect? = null, command: (suspend () -> Action)? = null) =
        showing(state, showState, showEffect, effect, command)
}

/**
 * Passes "EmailConfirm" to stepFactory with an initial State that holds an empty code and the
 * given nextResendFrom.
 */
class EmailConfirmViewModelFactory(interactor: EmailConfirmInteractor, nextResendFrom: OffsetDateTime) :
    ViewModelProvider.Factory by stepFactory<State, Action, Effect>("EmailConfirm", State(nextResendFrom = nextResendFrom), {
        EmailConfirmBusinessLogic(showState, showEffect, interactor)
    })

data class EmailConfirmUiState(val code: String, val nextResendFrom: OffsetDateTime)

fun State.mapToUiState() = EmailConfirmUiState(code, nextResendFrom)

@Composable
fun EmailConfirmController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.EmailConfirm,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    var showExpire by rememberSaveable { mutableStateOf(false) }
    viewModel.effects.observe {
        when (it) {
            is Effect.ShowNextStep -> navigationActions.navigate(it.process, route)
            is Effect.ShowFailure -> notices.noticeError(resourceMapper.map(it.failure))
            Effect.ShowExpireDialog -> showExpire = true
        }
    }
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    // Until the first state arrives, the screen shows an empty code and the route's
    // nextResendFrom, so the countdown starts at once.
    val state by viewModel.states.observeFlowAsUiState(EmailConfirmUiState("", route.nextResendFrom.value)) { it.mapToUiState() }

    EmailConfirmScreen(state, notices, route.email, navigationActions::back, {
        viewModel.handleAction(Action.CodeChanged(it, route.secretLength, route.processId))
    }) { viewModel.handleAction(Action.Resend(route.processId)) }
    if (showExpire) ExpireDialog(resourceMapper, route.processType, navigationActions::reset) { showExpire = false }
}

@Composable
internal fun EmailConfirmScreen(
    state: EmailConfirmUiState,
    notices: Channel<Notice>,
    email: String,
    onBack: () -> Unit,
    onCodeChanged: (String) -> Unit,
    onResend: () -> Unit,
) {
    // Whole seconds until nextResendFrom, clamped at 0: a time 45.7 seconds ahead gives 45, and a
    // past time gives 0.
    fun left() = Duration.between(OffsetDateTime.now(), state.nextResendFrom).seconds.coerceAtLeast(0)
    // Keyed on nextResendFrom, so a successful resend restarts the countdown. The loop rereads the
    // clock every second and stops at 0, which swaps the countdown text for the resend button.
    val seconds by produceState(left(), state.nextResendFrom) {
        while (value > 0) {
            delay(1000)
            value = left()
        }
    }
    StepColumn(notices, stringResource(R.string.auth_email_confirm_title), onBack) {
        Text(stringResource(R.string.auth_email_confirm_sent, email))
        OutlinedTextField(state.code, onCodeChanged, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.auth_email_confirm_code)) })
        if (seconds > 0) Text(stringResource(R.string.auth_email_confirm_resend_in, seconds))
        else TextButton(onResend) { Text(stringResource(R.string.auth_email_confirm_resend)) }
    }
}
