package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.create.PasswordCreate
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** Connects the new password's view model to its screen and the nav host. */
@Composable
fun PasswordCreateController(
    viewModel: RuntimeViewModel<PasswordCreate.State, PasswordCreate.Action, PasswordCreate.Effect>,
    route: AuthRoute.PasswordCreate,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    val showExpire = rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe { effect ->
        when (effect) {
            is PasswordCreate.Effect.ShowNextStep -> navigationActions.navigate(effect.process, route)
            is PasswordCreate.Effect.ShowNextRegistrationStep -> navigationActions.navigate(effect.process, route)
            is PasswordCreate.Effect.ShowFailure -> notices.noticeError(resourceMapper.map(effect.failure))
            PasswordCreate.Effect.ShowExpireDialog -> showExpire.value = true
            PasswordCreate.Effect.ResetProcess -> navigationActions.reset()
        }
    }
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }

    val state = viewModel.states.observeFlowAsUiState(PasswordCreateUiState.Content(showProgress = true)) { it.mapToUiState() }

    PasswordCreateScreen(
        state = state.value,
        notices = notices,
        onBack = navigationActions::back,
        onPasswordChanged = { viewModel.handleAction(PasswordCreate.Action.ChangePassword(it)) },
        onContinue = {
            viewModel.handleAction(
                PasswordCreate.Action.CheckExpiration(route.processType, route.processId, route.expireAt?.value),
            )
        },
    )
    if (showExpire.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(PasswordCreate.Action.RestartProcess) },
            onDismiss = { showExpire.value = false },
        )
    }
}
