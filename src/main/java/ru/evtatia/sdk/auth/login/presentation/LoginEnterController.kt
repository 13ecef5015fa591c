/*
 * Runs the login-entry step of the auth flow in Compose, wiring a RuntimeViewModel's effects,
 * exceptions and states to LoginEnterScreen and to local dialog and bottom-sheet state. Each
 * view-model effect is handled in one of four ways: it opens the expiry dialog, sends a failure
 * through handleLoginFailure, moves to the next step after putLogin records the entered login, or
 * resets navigation. A failure can also write into a shared MutableState, and that state keeps the
 * wait-confirmation sheet on screen until the sheet's dismiss callback clears it. User input goes
 * back to the view model as LoginChanged and CheckExpiration actions, and both dialogs restart the
 * process through RestartProcess.
 */
package ru.evtatia.sdk.auth.login.presentation

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmEmail
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.model.ErrorAccountNotFound
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.IllegalParametersFailure
import ru.evtatia.sdk.auth.login.LoginEnter
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.handleFailure
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheet
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheetData
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.dialogs.YmAlertDialog
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/**
 * Holds no login logic of its own: it only sends actions to the view model and reacts to the
 * effects that come back.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginEnterController(
    viewModel: RuntimeViewModel<LoginEnter.State, LoginEnter.Action, LoginEnter.Effect>,
    route: AuthRoute.LoginEnter,
    resultData: ResultData,
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    forceRegistration: () -> Unit,
) {
    val context = LocalContext.current
    // One channel is shared by the effect handler, the exceptions observer and the screen, and
    // remember keeps it across recompositions; a default Channel is a rendezvous channel, so send
    // suspends until something receives.
    val noticeChannel = remember { Channel<Notice>() }
    val coroutineScope = rememberCoroutineScope()
    // Plain remember, unlike the two rememberSaveable flags below, so a pending wait-confirmation
    // sheet is lost when the activity is recreated.
    val waitConfirmationData = remember { mutableStateOf<WaitConfirmationBottomSheetData?>(null) }
    val waitConfirmationSheetState = rememberModalBottomSheetState()
    val showExpireDialog = rememberSaveable { mutableStateOf(false) }
    // Starts from the route flag; after the user dismisses the dialog, rememberSaveable keeps it
    // false across recreation so the dialog does not come back.
    val showPasswordRecoverySuccess = rememberSaveable {
        mutableStateOf(route.passwordRecoverySuccess)
    }
    viewModel.effects
        .observe {
            when (it) {
                is LoginEnter.Effect.ShowExpireDialog -> {
                    showExpireDialog.value = true
                }

                is LoginEnter.Effect.ShowFailure -> {
                    handleLoginFailure(
                        config = config,
                        forceRegistration = forceRegistration,
                        noticeChannel = noticeChannel,
                        resourceMapper = resourceMapper,
                        context = context,
                        waitConfirmationData = waitConfirmationData,
                        failure = it.failure
                    )
                }

                is LoginEnter.Effect.ShowNextStep -> {
                    // putLogin must run before navigate, so the next step gets the email-filled
                    // process or finds the phone already stored in resultData.
                    val process = putLogin(it.process, resultData, it.value)
                    navigationActions.navigate(process, route)
                }

                is LoginEnter.Effect.ResetProcess -> {
                    navigationActions.reset()
                }
            }
        }
    // Every exception, whatever its type, becomes the same generic alert.
    viewModel.exceptions.observe {
        noticeChannel.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }
    // Init is shown until the first view-model state has been mapped.
    val uiState by viewModel.states.observeFlowAsUiState(LoginEnterUiState.Init) { mapToUiState(it) }
    // Next only sends CheckExpiration with the route's process id and expiry; the view model
    // decides whether ShowExpireDialog or a later effect follows.
    LoginEnterScreen(
        uiState = uiState,
        noticeChannel = noticeChannel,
        onBackClick = navigationActions::back,
        onLoginValueChange = { value ->
            viewModel.handleAction(LoginEnter.Action.LoginChanged(value))
        },
        onNextClick = {
            viewModel.handleAction(
                LoginEnter.Action.CheckExpiration(
                    processId = route.processId,
                    expireAt = route.expireAt.value
                )
            )
        }
    )
    // The sheet exists only while data is non-null; the data is cleared inside the dismiss
    // callback, so the sheet stays composed until its hide finishes.
    waitConfirmationData.value?.let { data ->
        WaitConfirmationBottomSheet(
            data = data,
            modalBottomSheetState = waitConfirmationSheetState,
            onDismiss = {
                waitConfirmationSheetState.dismiss(
                    coroutineScope = coroutineScope,
                    callback = {
                        waitConfirmationData.value = null
                    }
                )
            }
        )
    }
    if (showExpireDialog.value) {
        // Confirming restarts the process through the view model, while dismissing only hides the
        // dialog.
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = {
                viewModel.handleAction(LoginEnter.Action.RestartProcess)
            },
            onDismiss = {
                showExpireDialog.value = false
            }
        )
    }
    if (showPasswordRecoverySuccess.value) {
        PasswordRecoverySuccessDialog(
            onConfirm = {
                viewModel.handleAction(LoginEnter.Action.RestartProcess)
            },
            onDismiss = {
                showPasswordRecoverySuccess.value = false
            }
        )
    }
}

/**
 * The branches are checked in order, so an IllegalParametersFailure never reaches auto-enrollment;
 * an account-not-found FeatureFailure with enableAutoEnrollment false falls through to the generic
 * handler.
 */
private suspend fun handleLoginFailure(
    config: Config,
    forceRegistration: () -> Unit,
    noticeChannel: Channel<Notice>,
    resourceMapper: ResourceMapper,
    context: Context,
    waitConfirmationData: MutableState<WaitConfirmationBottomSheetData?>,
    failure: Failure,
) {
    when {
        failure is IllegalParametersFailure -> {
            // Only an invalid login value is reported; other illegal parameters are ignored
            if (failure.parameterNames?.find { it == "value" } != null) {
                val message = context.getString(R.string.auth_login_illegal_value_error)
                noticeChannel.noticeError(message)
            }
        }
        // All three conditions must hold to skip the error notice and switch to registration.
        config.enableAutoEnrollment && failure is FeatureFailure && failure.error is ErrorAccountNotFound -> {
            forceRegistration()
        }
        else -> {
            // The onWaitConfirmation callback stores the wait-until value in the shared state that
            // the controller reads to show the sheet.
            noticeChannel.handleFailure(
                failure = failure,
                resourceMapper = resourceMapper,
                onWaitConfirmation = {
                    waitConfirmationData.value = WaitConfirmationBottomSheetData(
                        waitTill = it
                    )
                }
            )
        }
    }
}

private fun putLogin(process: LoginProcess, resultData: ResultData, value: String): LoginProcess {
    return when (process) {
        is LoginProcessConfirmPhone -> {
            resultData.phone = process.phone
            process
        }

        is LoginProcessConfirmEmail -> {
            process.copy(email = value)
        }

        else -> process
    }
}

/**
 * A fixed-text alert built from string resources; the caller passes in both callbacks.
 */
@Composable
private fun PasswordRecoverySuccessDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    YmAlertDialog(
        title = stringResource(id = R.string.auth_password_recovery_success_dialog_title),
        text = stringResource(id = R.string.auth_password_recovery_success_dialog_description),
        confirmText = stringResource(id = R.string.auth_password_recovery_success_dialog_action),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}
