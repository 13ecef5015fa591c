/*
 * The password creation step of an enrollment or registration process. The typed password lives in
 * State, and the same rule list decides both the screen's checkmarks and whether Continue sends
 * anything. The interactor sends the password to the registration or the enrollment repository by
 * process type, and its answer comes back as an effect. The controller turns that effect into
 * navigation, a notice or the expiry dialog.
 */
package ru.evtatia.sdk.auth.password.create

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.password.create.PasswordCreate.*
import ru.evtatia.sdk.auth.password.create.PasswordCreate.State
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.*
import ru.evtatia.sdk.marchcompose.extensions.*

interface PasswordCreate {
    // Each rule tests the whole password. "Abcdefg1" keeps all four. A space breaks SYMBOLS,
    // because it lies below '!', and so does any non-ASCII character. An empty string keeps only
    // SYMBOLS, since all is true on an empty string.
    enum class Rule(val holds: (String) -> Boolean) {
        LENGTH({ it.length in 8..64 }),
        DIGIT({ p -> p.any { it in '0'..'9' } }),
        CASE({ p -> p.any { it in 'a'..'z' } && p.any { it in 'A'..'Z' } }),
        SYMBOLS({ p -> p.all { it in '!'..'~' } }),
    }

    // The password starts empty, so the first screen shows only SYMBOLS as kept.
    data class State(val password: String = "")

    sealed interface Action {
        data class ChangePassword(val value: String) : Action
        data class Continue(val processType: ProcessType, val processId: String) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
        data class ShowNextRegistrationStep(val process: RegistrationProcess) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
    }
}

interface PasswordCreateInteractor {
    suspend fun createPassword(processType: ProcessType, processId: String, password: String): Effect
}

internal class PasswordCreateInteractorImpl(private val enrollment: EnrollmentRepository, private val registration: RegistrationRepository) :
    PasswordCreateInteractor {
    /**
     * Only REGISTRATION goes to the registration repository; every other process type goes to
     * enrollment.
     */
    override suspend fun createPassword(processType: ProcessType, processId: String, password: String) =
        if (processType == ProcessType.REGISTRATION) {
            registration.createPassword(processId, password).fold(Effect::ShowNextRegistrationStep) { Effect.ShowFailure(it.asFailure()) }
        } else {
            enrollment.createPassword(processId, password).fold(Effect::ShowNextStep) { Effect.ShowFailure(it.asFailure()) }
        }
}

internal class PasswordCreateBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val interactor: PasswordCreateInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> = when (action) {
        is Action.ChangePassword -> showing(state.copy(password = action.value), showState, showEffect, null, null)
        is Action.Continue -> showing(state, showState, showEffect, null, if (Rule.entries.any { !it.holds(state.password) }) null else {
            {
                val effect = interactor.createPassword(action.processType, action.processId, state.password)
                // An expiry failure becomes the expiry dialog instead of an error notice; every
                // other effect passes through unchanged.
                showEffect(if ((effect as? Effect.ShowFailure)?.failure?.isExpiry == true) Effect.ShowExpireDialog else effect)
            }
        })
    }
}

class PasswordCreateViewModelFactory(interactor: PasswordCreateInteractor) :
    ViewModelProvider.Factory by stepFactory<State, Action, Effect>("PasswordCreate", State(), {
        PasswordCreateBusinessLogic(showState, showEffect, interactor)
    })

/**
 * kept lists the rules the password meets, in Rule order.
 */
data class PasswordCreateUiState(val password: String, val kept: List<Rule>)

fun State.mapToUiState() = PasswordCreateUiState(password, Rule.entries.filter { it.holds(password) })

/**
 * This list is indexed by Rule.ordinal, so its order must follow the Rule entries.
 */
private val ruleTexts = listOf(
    R.string.auth_password_rule_length,
    R.string.auth_password_rule_digit,
    R.string.auth_password_rule_case,
    R.string.auth_password_rule_symbols,
)

@Composable
fun PasswordCreateController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.PasswordCreate,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    // Saveable, so the expiry dialog survives a configuration change.
    var showExpire by rememberSaveable { mutableStateOf(false) }
    viewModel.effects.observe {
        when (it) {
            is Effect.ShowNextStep -> navigationActions.navigate(it.process, route)
            is Effect.ShowNextRegistrationStep -> navigationActions.navigate(it.process, route)
            is Effect.ShowFailure -> notices.noticeError(resourceMapper.map(it.failure))
            Effect.ShowExpireDialog -> showExpire = true
        }
    }
    // Any exception from the view model shows only the default error text.
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    // The first frame uses an empty State, before the view model sends one.
    val state by viewModel.states.observeFlowAsUiState(State().mapToUiState()) { it.mapToUiState() }

    PasswordCreateScreen(state, notices, navigationActions::back, { viewModel.handleAction(Action.ChangePassword(it)) }) {
        viewModel.handleAction(Action.Continue(route.processType, route.processId))
    }
    // Dismissing only hides the dialog; the reset action goes through navigationActions.reset.
    if (showExpire) ExpireDialog(resourceMapper, route.processType, navigationActions::reset) { showExpire = false }
}

@Composable
internal fun PasswordCreateScreen(
    state: PasswordCreateUiState,
    notices: Channel<Notice>,
    onBack: () -> Unit,
    onPasswordChanged: (String) -> Unit,
    onContinue: () -> Unit,
) {
    StepColumn(notices, stringResource(R.string.auth_password_create_title), onBack) {
        OutlinedTextField(
            state.password,
            onPasswordChanged,
            Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_password_create_hint)) },
            visualTransformation = PasswordVisualTransformation(),
        )
        // "✓" marks a kept rule and "•" a rule that still fails.
        Rule.entries.forEach { Text((if (it in state.kept) "✓ " else "• ") + stringResource(ruleTexts[it.ordinal])) }
        // Continue is enabled only when all four rules hold; the business logic checks them again
        // before sending.
        Button(onContinue, Modifier.fillMaxWidth(), state.kept.size == Rule.entries.size) { Text(stringResource(R.string.auth_step_continue)) }
    }
}
