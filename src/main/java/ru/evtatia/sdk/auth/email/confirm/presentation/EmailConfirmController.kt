package ru.evtatia.sdk.auth.email.confirm.presentation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.handleFailure
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheet
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheetData
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** Connects the e-mail code's view model to its screen, the nav host and the help screen. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailConfirmController(
    viewModel: RuntimeViewModel<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>,
    route: AuthRoute.EmailConfirm,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    showHelp: () -> Unit,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    val waitData = remember { mutableStateOf<WaitConfirmationBottomSheetData?>(null) }
    val showExpire = rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe { effect ->
        when (effect) {
            is EmailConfirm.Effect.ShowNextStep -> navigationActions.navigate(effect.process, route)
            is EmailConfirm.Effect.ShowFailure ->
                notices.handleFailure(effect.failure, resourceMapper) { waitData.value = WaitConfirmationBottomSheetData(it) }
            EmailConfirm.Effect.ShowExpireDialog -> showExpire.value = true
            EmailConfirm.Effect.ResetProcess -> navigationActions.reset()
        }
    }
    viewModel.exceptions.observe { notices.send(Notice.alert(context.getString(R.string.auth_default_error))) }

    val state = viewModel.states.observeFlowAsUiState(
        EmailConfirmUiState.Content("", true, route.nextResendFrom.value),
    ) { it.mapToUiState() }

    EmailConfirmScreen(
        state = state.value,
        notices = notices,
        email = route.email,
        onBack = navigationActions::back,
        onCodeChanged = {
            viewModel.handleAction(
                EmailConfirm.Action.CodeChanged(it, route.secretLength, route.processId, route.expireAt.value),
            )
        },
        onResend = { viewModel.handleAction(EmailConfirm.Action.Resend(route.processId)) },
        onHelp = showHelp,
    )
    if (showExpire.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(EmailConfirm.Action.RestartProcess) },
            onDismiss = { showExpire.value = false },
        )
    }
    waitData.value?.let {
        WaitConfirmationBottomSheet(it, sheetState) { sheetState.dismiss(scope) { waitData.value = null } }
    }
}
