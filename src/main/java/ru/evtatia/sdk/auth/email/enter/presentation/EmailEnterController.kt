/*
 * Connects the email-entry screen to its view model. User input becomes actions, and view-model
 * states are mapped into EmailEnterUiState for EmailEnterScreen. Effects either navigate, launch
 * the external two-factor activity, or set local Compose state that shows an expiry dialog, a
 * notice or a wait-confirmation sheet. The two-factor result returns through twoFaLauncher and
 * becomes either a ConfirmEmail action or a back navigation.
 */
package ru.evtatia.sdk.auth.email.enter.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.RegistrationProcessError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.email.enter.EmailEnter
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.handleFailure
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheetData
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheet
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState
import ru.evtatia.sdk.two_fa.EvtaTiaTwoFa
import ru.evtatia.sdk.two_fa.analytics.AnalyticsEvent
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailEnterController(
    viewModel: RuntimeViewModel<EmailEnter.State, EmailEnter.Action, EmailEnter.Effect>,
    route: AuthRoute.EmailEnter,
    config: Config,
    remoteConfig: RemoteConfig,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions
) {
    val context = LocalContext.current
    // Remembered so that queued notices survive recomposition; effect handlers and the exception
    // observer send into it, and EmailEnterScreen receives it as its message source.
    val messages = remember { Channel<Notice>() }
    val coroutineScope = rememberCoroutineScope()
    // A non-null value shows the wait-confirmation sheet; it is reset to null only after the sheet
    // finishes hiding.
    val bottomSheetData = remember { mutableStateOf<WaitConfirmationBottomSheetData?>(null) }
    val sheetState = rememberModalBottomSheetState()

    // Uses rememberSaveable, unlike the sheet data, so an open expiry dialog is restored after
    // recreation while a pending sheet is not.
    val showExpireDialog = rememberSaveable { mutableStateOf(false) }
    // Not remembered, so a new listener is built on each recomposition. Every two-factor analytics
    // event becomes one SendAnalyticsFromTwoFa action tagged with the route's process type; the
    // event's own contents are not passed on.
    val twoFaListener = object : AnalyticsLogger {
        override fun onNewEvent(event: AnalyticsEvent) {
            viewModel.handleAction(EmailEnter.Action.SendAnalyticsFromTwoFa(processType = route.processType))
        }
    }

    // RESULT_OK confirms the email for route.processId. Any other result code, such as a cancel,
    // navigates back only when the route is not marked as added to the back stack; otherwise the
    // user stays on this screen.
    val twoFaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.handleAction(EmailEnter.Action.ConfirmEmail(process = route.processId))
        } else {
            if (!route.isAddedToBackStack) {
                navigationActions.back()
            }
        }
    }


    viewModel.effects.observe { effect ->
        when (effect) {

            is EmailEnter.Effect.ShowNextStep -> {
                navigationActions.navigate(effect.process, route)
            }

            is EmailEnter.Effect.ShowNextRegistrationStep -> {
                navigateToNextRegistrationStep(
                    actions = navigationActions,
                    enter = route,
                    logger = twoFaListener,
                    launcher = twoFaLauncher,
                    context = context,
                    config = config,
                    process = effect.process,
                )

            }

            is EmailEnter.Effect.ShowFailure -> {
                // Only a FeatureFailure whose error is ProcessExpired opens the expiry dialog.
                // Every other failure goes to handleFailure, whose callback can supply text that
                // opens the wait-confirmation sheet.
                if ((effect.failure as? FeatureFailure)?.error is RegistrationProcessError.ProcessExpired) {
                    showExpireDialog.value = true
                } else {
                    messages.handleFailure(effect.failure, resourceMapper) {
                        bottomSheetData.value = WaitConfirmationBottomSheetData(it)
                    }
                }
            }

            EmailEnter.Effect.ResetProcess -> navigationActions.reset()
            EmailEnter.Effect.ShowExpireDialog -> showExpireDialog.value = true
        }
    }
    viewModel.exceptions.observe {
        // Any exception from the view model shows the same generic alert, whatever its type.
        messages.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // Until the first state arrives, the screen shows Content with the progress indicator on.
    val state = viewModel.states.observeFlowAsUiState(
        initialState = EmailEnterUiState.Content(
            showProgress = true,
        ),
        mapper = { it.mapToUiState(resourceMapper) },
    )
    EmailEnterScreen(
        state = state.value,
        messages = messages,
        onBack = navigationActions::back,
        onChangeEmail = remember(viewModel) { { value -> viewModel.handleAction(EmailEnter.Action.ChangeEmail(value)) } },
        onContinue = remember(viewModel, route) {
            {
                // Continue does not submit the email directly; it first asks the view model to
                // check expiry. expireAt may be null when the route carries no deadline.
                viewModel.handleAction(
                    EmailEnter.Action.CheckExpiration(
                        processType = route.processType,
                        process = route.processId,
                        expireAt = route.expireAt?.value,
                    )
                )
            }
        },
        isWebbankir = config.productType == Config.ProductType.WEBBANKIR,
        prefilledEmail = route.prefilledEmail ?: config.prefilledData?.email,
        remoteConfig = remoteConfig,
        config = config,
    )

    if (showExpireDialog.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = remember(viewModel) { { viewModel.handleAction(EmailEnter.Action.RestartProcess) } },
            onDismiss = remember(showExpireDialog) { { showExpireDialog.value = false } },
        )
    }

    bottomSheetData.value?.let { bottomSheetMessages ->
        WaitConfirmationBottomSheet(
            data = bottomSheetMessages,
            modalBottomSheetState = sheetState,
            onDismiss = { sheetState.dismiss(coroutineScope) { bottomSheetData.value = null } }
        )
    }

    // The constant key makes this run once each time the controller enters composition, not on
    // every recomposition.
    LaunchedEffect(true) {
        viewModel.handleAction(EmailEnter.Action.SendAnalyticsForScreen(route.processType))
    }
}

/**
 * Processes that require two-factor confirmation, by email or phone, open the external activity
 * with their authProcessId; every other process type is routed through the navigation actions.
 */
private fun navigateToNextRegistrationStep(
    actions: DefaultNavigationActions,
    enter: AuthRoute.EmailEnter,
    logger: AnalyticsLogger,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    config: Config,
    process: RegistrationProcess,
) {
    when (process) {
        is RegistrationProcess.Require2faEmail -> {
            launch2fa(logger, launcher, context, config, process.authProcessId)
        }

        is RegistrationProcess.Require2faPhone -> {
            launch2fa(logger, launcher, context, config, process.authProcessId)
        }

        else -> {
            actions.navigate(process, enter)
        }
    }
}

private fun launch2fa(
    logger: AnalyticsLogger,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    config: Config,
    processId: String,
) {
    // The logger is registered before the intent is built so that events raised during two-factor
    // confirmation reach this screen's listener.
    EvtaTiaTwoFa.initTwoFaAnalyticsLogger(logger)
    val twoFaConfig = ru.evtatia.sdk.two_fa.Config(
        processId = processId,
        hostUrl = config.apiHost,
        accessToken = if (config.accessToken.isNullOrEmpty()) null else config.accessToken,
        confirmationHelpActionVisible = config.confirmationHelpActionVisible,
        style = config.style,
    )
    val intent = EvtaTiaTwoFa.confirm(context, twoFaConfig)
    // The outcome is delivered to the result callback registered with twoFaLauncher in
    // EmailEnterController.
    launcher.launch(intent)
}
