/*
 * Composable that connects the account-selection view model to its screen. It turns effects into
 * navigation, error notices or the expiry dialog, maps domain states to a UI state, and forwards
 * the user's clicks as actions built from the route. Effect failures, view-model exceptions and
 * the help button's email call all send notices through one channel, which the screen also
 * receives. Screen analytics is requested once when the composable enters composition.
 */
package ru.evtatia.sdk.auth.select.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.select.SelectAccount
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.auth.utils.sendEmail
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
internal fun SelectAccountController(
    viewModel: RuntimeViewModel<SelectAccount.State, SelectAccount.Action, SelectAccount.Effect>,
    route: AuthRoute.SelectAccount,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so that the same channel survives recomposition; the screen reads it as
    // noticesChannel, so every notice sender must use this instance.
    val channel = remember { Channel<Notice>() }

    // rememberSaveable keeps the dialog open across configuration changes; the ShowExpireDialog
    // effect sets the flag and only dismissing clears it.
    val showExpireDialog = rememberSaveable { mutableStateOf(false) }
    // Each step effect navigates with the current route as the second argument, and ResetProcess
    // resets navigation instead.
    viewModel.effects.observe { effect ->
        when (effect) {
            is SelectAccount.Effect.ShowExpireDialog -> showExpireDialog.value = true
            is SelectAccount.Effect.ShowFailure -> channel.noticeError(resourceMapper.map(effect.failure))
            is SelectAccount.Effect.ShowEnrollmentStep -> navigationActions.navigate(effect.enrollmentProcess, route)
            is SelectAccount.Effect.ShowLoginStep -> navigationActions.navigate(effect.loginProcess, route)
            is SelectAccount.Effect.ShowRegistrationStep -> navigationActions.navigate(
                effect.registrationProcess,
                route
            )

            is SelectAccount.Effect.ShowPasswordRecoveryStep -> navigationActions.navigate(
                effect.passwordRecoveryProcess,
                route
            )

            is SelectAccount.Effect.ResetProcess -> navigationActions.reset()
        }
    }
    // Any exception from the view model shows the generic auth_default_error alert and does not
    // show its own message.
    viewModel.exceptions.observe { channel.send(Notice.alert(context.getString(R.string.auth_default_error))) }

    // The UI state is Content until the first state arrives, and mapToUiState converts each later
    // domain state.
    val state = viewModel.states.observeFlowAsUiState(SelectAccountUiState.Content) { mapToUiState(it) }

    // The progress flag is true only when the mapped state equals Progress, while
    // closeButtonVisible is always true here.
    SelectAccountScreen(
        uiState = state.value,
        noticesChannel = channel,
        processType = route.processType,
        productType = config.productType,
        config = config.remoteConfig,
        accounts = route.accounts,
        closeButtonVisible = true,
        progress = state.value == SelectAccountUiState.Progress,
        onHelpButtonClick = { scope.launch { context.sendEmail(config.supportEmail, channel) } },
        onCreateNewAccountClick = remember(viewModel, route) {
            {
                // remember keyed on viewModel and route keeps both click lambdas stable across
                // recompositions and rebuilds them only when either key changes. The process id,
                // type and other route fields are captured from that route.
                viewModel.handleAction(
                    SelectAccount.Action.CreateNewAccount(
                        processId = route.processId,
                        prefilledEmail = route.prefilledEmail,
                        isAddedToBackStack = route.isAddedToBackStack,
                        currentProcessType = route.processType
                    )
                )
            }
        },
        onSelectAccountClick = remember(viewModel, route) {
            { login ->
                viewModel.handleAction(
                    SelectAccount.Action.SelectAccount(
                        login = login,
                        currentProcessType = route.processType,
                        processId = route.processId,
                        expireAt = route.expireAt?.value
                    )
                )
            }
        }
    )
    // Confirming sends RestartProcess and leaves the flag set; dismissing only hides the dialog.
    if (showExpireDialog.value) {
        ExpireDialog(resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(SelectAccount.Action.RestartProcess) },
            onDismiss = { showExpireDialog.value = false }
        )
    }

    // The null key never changes, so the analytics action runs once per entry into composition and
    // not on recomposition.
    LaunchedEffect(null) {
        viewModel.handleAction(SelectAccount.Action.SendAnalyticsForScreen(currentProcess = route.processType))
    }
}
