/*
 * Connects the password-entry screen to its runtime view model and renders it. User input on the
 * screen becomes view model actions, and the view model's effects become a dialog, an email
 * intent, navigation, or alert notices. One notice channel is shared by effect handling, exception
 * handling and the screen that displays it. A saveable flag keeps the expiry dialog shown or
 * hidden, and analytics for the screen are requested once on entry.
 */
package ru.evtatia.sdk.auth.password.enter.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.enter.PasswordEnter
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.sendEmail
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
fun PasswordEnterController(
    viewModel: RuntimeViewModel<PasswordEnter.State, PasswordEnter.Action, PasswordEnter.Effect>,
    route: AuthRoute.PasswordEnter,
    config: Config,
    isVisible: Boolean,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    // A default Channel has no buffer, so each send waits until the screen receives that notice.
    val notices = remember { Channel<Notice>() }
    // rememberSaveable keeps the dialog open across configuration changes, unlike the remembered
    // channel.
    val expireDialogOpen = rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe { effect: PasswordEnter.Effect ->
        when (effect) {
            is PasswordEnter.Effect.ShowExpireDialog -> {
                expireDialogOpen.value = true
            }

            is PasswordEnter.Effect.SendEmail -> {
                context.sendEmail(config.supportEmail, notices = notices)
            }

            is PasswordEnter.Effect.ShowNextStep -> {
                // The route is passed along so the navigation actions can decide the next
                // destination from where the user came.
                navigationActions.navigate(effect.process, route)
            }

            is PasswordEnter.Effect.ResetProcess -> {
                navigationActions.reset()
            }

            is PasswordEnter.Effect.ShowFailure -> {
                notices.send(Notice.alert(resourceMapper.map(effect.failure)))
            }
        }
    }

    // Every exception gets the same generic alert, whatever its type.
    viewModel.exceptions.observe {
        notices.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // Content(true) is shown until the first state arrives; after that, each view model state is
    // mapped to a UI state.
    val state = viewModel.states.observeFlowAsUiState(PasswordEnterUiState.Content(true)) { it.mapToUiState() }

    PasswordEnterScreen(
        state = state.value,
        notices = notices,
        remoteConfig = config.remoteConfig,
        isVisible = isVisible,
        processType = route.processType,
        productType = config.productType,
        account = route.account,
        showServices = config.showServices,
        resourceMapper = resourceMapper,
        onBackClicked = navigationActions::back,
        onSendEmailInfo = { viewModel.handleAction(PasswordEnter.Action.PasswordRecovery) },
        onPasswordChanged = { viewModel.handleAction(PasswordEnter.Action.PasswordChanged(password = it)) },
        onContinuePressed = { viewModel.handleAction(PasswordEnter.Action.CheckExpiration(it, route.processType, route.processId, route.expireAt.value)) }
    )

    // Confirming asks the view model to restart the process; only dismissing clears the flag here.
    if (expireDialogOpen.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(PasswordEnter.Action.RestartProcess) },
            onDismiss = { expireDialogOpen.value = false },
        )
    }
    // The Unit key makes this run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.handleAction(PasswordEnter.Action.SendAnalyticsForScreen(route.processType))
    }
}
