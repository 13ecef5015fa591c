/*
 * Connects the failure screen to its RuntimeViewModel. Clicks are sent as Actions, and the Effects
 * that come back open the support bottom sheet, call or email support, or leave the flow. The
 * screen draws a UI state mapped from each State plus the failure text, and gets Init until the
 * first State arrives. One Notice channel carries alerts from the phone and email helpers and from
 * view-model exceptions into the screen. The sheet is shown only while a local flag is true: the
 * ShowContactsDialog effect sets it, and the sheet's dismiss clears it.
 */
package ru.evtatia.sdk.auth.finishing.failure.presentation

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.failure.AuthFinishingFailure
import ru.evtatia.sdk.auth.finishing.failure.presentation.bottomSheet.SupportBottomSheet
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.callPhone
import ru.evtatia.sdk.auth.utils.sendEmail
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthFinishingFailureController(
    viewModel: RuntimeViewModel<AuthFinishingFailure.State, AuthFinishingFailure.Action, AuthFinishingFailure.Effect>,
    supportPhone: String,
    supportEmail: String,
    failure: String,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current

    // Remembered so the effect handlers and the screen share the same channel across
    // recompositions.
    val notice: Channel<Notice> = remember {
        Channel<Notice>()
    }
    // With skipPartiallyExpanded false, the sheet may also stop half-open.
    val bottomSheet: SheetState =
        rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // This scope belongs to this composable and is passed to dismiss to close the sheet.
    val coroutine: CoroutineScope = rememberCoroutineScope()
    val openSupportSheet = remember {
        mutableStateOf(false)
    }

    viewModel.effects.observe {
        when (it) {
            is AuthFinishingFailure.Effect.ShowContactsDialog -> openSupportSheet.value = true
            is AuthFinishingFailure.Effect.CallPhone -> context.callPhone(supportPhone, notice)
            is AuthFinishingFailure.Effect.SendEmail -> context.sendEmail(supportEmail, notices = notice)
            is AuthFinishingFailure.Effect.Finish -> activity.finish(navigationActions)
        }
    }

    // Every exception maps to the same generic error text; the exception itself is not shown.
    viewModel.exceptions.observe {
        notice.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // Keyed on failure, so the mapper lambda is rebuilt only when the failure text changes.
    val uiState = viewModel.states.observeFlowAsUiState(
        AuthFinishingFailureUiState.Init,
        remember(failure) { { state: AuthFinishingFailure.State -> mapToUiState(state, failure) } }
    )

    // Remembered per viewModel so that each recomposition passes the same lambda instance to the
    // screen.
    val onOpenSupportClick = remember(viewModel) {
        {
            viewModel.handleAction(AuthFinishingFailure.Action.OpenContacts)
        }
    }
    val onConfirmClick = remember(viewModel) {
        {
            viewModel.handleAction(AuthFinishingFailure.Action.Confirm)
        }
    }
    // Unlike confirm, the screen's finish callback calls the activity helper directly without
    // going through the view model.
    val onFinish = remember(activity, navigationActions) {
        {
            activity.finish(navigationActions)
        }
    }

    AuthFinishingFailureScreen(
        uiState = uiState.value,
        notice = notice,
        openContacts = onOpenSupportClick,
        confirm = onConfirmClick,
        finish = onFinish
    )

    // The sheet stays in composition only while the flag is true, so clearing the flag removes it.
    if (openSupportSheet.value) {
        SupportBottomSheet(
            supportPhone = supportPhone,
            sheetState = bottomSheet,
            sendEmail = remember(viewModel) {
                {
                    viewModel.handleAction(AuthFinishingFailure.Action.OpenEmail)
                }
            },
            callPhone = remember(viewModel) {
                {
                    viewModel.handleAction(AuthFinishingFailure.Action.OpenPhone)
                }
            },
            onDismiss = remember(bottomSheet, coroutine) {
                {
                    // The flag is cleared in dismiss's callback, not before it, so the sheet stays
                    // composed while dismiss runs.
                    bottomSheet.dismiss(coroutine) { openSupportSheet.value = false }
                }
            }
        )
    }
}

// Inside the auth entry activity the whole process is cancelled, otherwise navigation is reset
private fun Activity?.finish(navigationActions: DefaultNavigationActions) {
    // LocalActivity can be null; then this check is false, so a null activity falls through to
    // reset.
    if (this is AuthEntryActivity) {
        navigationActions.cancelProcess()
    } else {
        navigationActions.reset()
    }
}
