/*
 * Connects the phone-code confirmation screen to a runtime view model. Screen input becomes
 * view-model actions, view-model states are mapped to a UI state for rendering, and one-off
 * effects drive navigation, notices, the expiry dialog and a wait-confirmation bottom sheet.
 * Notices go through one shared channel: the effect and exception observers send into it, and the
 * screen reads from it. The dialog and the sheet are shown only while their local state is set,
 * and each clears that state when dismissed.
 */
package ru.evtatia.sdk.auth.phone.confirm.presentation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PhoneConfirmController(
    viewModel: RuntimeViewModel<PhoneConfirm.State, PhoneConfirm.Action, PhoneConfirm.Effect>,
    route: AuthRoute.PhoneConfirm,
    resultData: ResultData,
    productType: Config.ProductType,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    showHelp: () -> Unit
) {

    val context = LocalContext.current
    // Remembered so the same channel outlives recomposition, and the screen keeps reading from the
    // instance the observers send into.
    val channel = remember { Channel<Notice>() }
    val coroutineScope = rememberCoroutineScope()
    // Null means no sheet is shown. The failure handler fills it with the timeout it reports, and
    // the sheet's dismiss callback sets it back to null.
    val waitData = remember { mutableStateOf<WaitConfirmationBottomSheetData?>(null) }
    val sheetState = rememberModalBottomSheetState()
    // Saved as instance state, so an open expiry dialog is restored after recreation such as
    // rotation, while waitData is not.
    val showExpire = rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe {
        when (it) {
            is PhoneConfirm.Effect.ShowFailure -> {
                channel.handleFailure(
                    failure = it.failure,
                    resourceMapper = resourceMapper,
                    onWaitConfirmation = { timeout -> waitData.value = WaitConfirmationBottomSheetData(timeout) }
                )
            }

            is PhoneConfirm.Effect.ShowExpireDialog -> showExpire.value = true
            is PhoneConfirm.Effect.ShowNextStep -> {
                // The route phone is written into the shared result before navigating to the step
                // chosen by the effect's process.
                resultData.phone = route.phone
                navigationActions.navigate(it.process, route)
            }

            is PhoneConfirm.Effect.ResetProcess -> navigationActions.reset()
            is PhoneConfirm.Effect.ShowHelp -> showHelp.invoke()
        }
    }

    // Every exception from the view model is shown as the same generic error alert, with none of
    // its details.
    viewModel.exceptions.observe {
        channel.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // The screen renders PhoneConfirmUiState.Init until the first state arrives. Each later state
    // is mapped with the route's phone, secret length and the resend time read at mapping time.
    val uiState = viewModel.states.observeFlowAsUiState(PhoneConfirmUiState.Init) {
        it.mapToUiState(
            resourceMapper = resourceMapper,
            phone = route.phone,
            secretLength = route.secretLength,
            nextResendFrom = route.nextResendFrom.value
        )
    }

    PhoneConfirmScreen(
        state = uiState.value,
        channel = channel,
        processType = route.processType,
        productType = productType,
        onClose = navigationActions::back,
        onResendCode = {
            viewModel.handleAction(
                PhoneConfirm.Action.Retry(
                    retryProcessType = route.processType,
                    retryProcessId = route.processId
                )
            )
        },
        onCodeChanged = {
            viewModel.handleAction(
                PhoneConfirm.Action.CodeChanged(
                    code = it,
                    secretLength = route.secretLength,
                    processType = route.processType,
                    processId = route.processId,
                    expireAt = route.expireAt.value
                )
            )
        },
        onSupportClick =  { viewModel.handleAction(PhoneConfirm.Action.ShowHelp) },
        onForgotClick = {
            viewModel.handleAction(
                PhoneConfirm.Action.Forgot(
                    processType = route.processType,
                    processId = route.processId
                )
            )
        }
    )
    // Confirming asks the view model to restart the process. Dismissing only hides the dialog, so
    // it comes back only on a new ShowExpireDialog effect.
    if (showExpire.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(PhoneConfirm.Action.RestartProcess) },
            onDismiss = { showExpire.value = false }
        )
    }
    // The sheet is hidden on the composition's coroutine scope, and its callback nulls waitData,
    // which removes the sheet from composition.
    waitData.value?.let {
        WaitConfirmationBottomSheet(
            data = it,
            modalBottomSheetState = sheetState,
            onDismiss = {
                sheetState.dismiss(
                    coroutineScope = coroutineScope,
                    callback = { waitData.value = null }
                )
            }
        )
    }
    // Keyed on Unit, so the screen analytics action is sent once when the controller enters
    // composition and not on recompositions.
    LaunchedEffect(Unit) {
        viewModel.handleAction(PhoneConfirm.Action.SendAnalyticsForScreen(route.processType))
    }
}
