/*
 * Connects the password-finish view model to its screen and to the hosting activity. ShowLogin
 * effects either reset the auth navigation or launch a separate login flow, whose activity result
 * comes back as a CloseWithResult or CancelLogin action. FinishWithResult effects close the
 * activity with the given data. Model exceptions become alert notices sent to the screen through a
 * shared channel, and model states are mapped to UI state, starting from Login.
 */
package ru.evtatia.sdk.auth.password.finish.presentation

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.EvtaTiaAuth
import ru.evtatia.sdk.auth.password.finish.PasswordFinish
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

@Composable
fun PasswordFinishController(
    viewModel: RuntimeViewModel<PasswordFinish.State, PasswordFinish.Action, PasswordFinish.Effect>,
    route: AuthRoute.PasswordFinish,
    config: Config,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val activity = LocalActivity.current
    // Remembered so the same channel survives recomposition; with the default rendezvous capacity,
    // each send waits until the screen receives the notice.
    val alerts = remember { Channel<Notice>() }
    val authenticationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // An OK result that carries no data intent dispatches no action at all.
            result.data?.let { data ->
                viewModel.handleAction(PasswordFinish.Action.CloseWithResult(data))
            }
        } else {
            viewModel.handleAction(PasswordFinish.Action.CancelLogin)
        }
    }

    viewModel.effects.observe { effect ->
        when (effect) {
            PasswordFinish.Effect.ShowLogin -> {
                when (config.productType){
                    // This product type stays inside the current navigation instead of starting a
                    // new auth activity.
                    Config.ProductType.WEBBANKIR -> {
                        navigationActions.reset()
                    }
                    else -> {
                        // Only processType changes in the copied config, so the login flow keeps
                        // every other setting of this one.
                        authenticationLauncher.launch(
                            EvtaTiaAuth.auth(context, config.copy(processType = Config.ProcessType.LOGIN))
                        )
                    }
                }
            }

            is PasswordFinish.Effect.FinishWithResult -> {
                activity.finishProcess(data = effect.data)
            }
        }
    }
    viewModel.exceptions.observe {
        alerts.send(
            Notice.alert(
                message = context.getString(ru.evtatia.sdk.auth.R.string.auth_default_error)
            )
        )
    }
    // The screen renders Login until the first state arrives.
    val uiState by viewModel.states.observeFlowAsUiState(
        initialState = PasswordFinishUiState.Login,
        mapper = { mapToUiState(it) }
    )
    PasswordFinishScreen(
        uiState = uiState,
        alerts = alerts,
        backClick = {
            activity.finishProcess()
        },
        loginClick = {
            viewModel.handleAction(PasswordFinish.Action.Login)
        }
    )
    BackHandler {
        activity.finishProcess()
    }
    // The constant key makes the analytics action fire once per entry into composition, not on
    // every recomposition.
    LaunchedEffect(null) {
        viewModel.handleAction(PasswordFinish.Action.SendAnalyticsForScreen(route.processType))
    }
}

private fun Activity?.finishProcess(data: Intent? = null) {
    // The back button, the system back gesture and FinishWithResult all use this same result code
    // and differ only in whether data is attached. A null activity skips both calls.
    this?.setResult(100, data)
    this?.finish()
}
