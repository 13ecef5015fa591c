package ru.evtatia.sdk.auth.acceptTerms.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** Connects the terms' view model to its screen and the nav host. */
@Composable
internal fun AcceptTermsController(
    viewModel: RuntimeViewModel<AcceptTerms.State, AcceptTerms.Action, AcceptTerms.Effect>,
    route: AuthRoute.AcceptTerms,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    val showExpire = rememberSaveable { mutableStateOf(false) }

    viewModel.effects.observe { effect ->
        when (effect) {
            is AcceptTerms.Effect.ShowNextStep -> navigationActions.navigate(effect.process, route)
            is AcceptTerms.Effect.ShowFailure -> notices.noticeError(resourceMapper.map(effect.failure))
            AcceptTerms.Effect.ShowExpireDialog -> showExpire.value = true
            AcceptTerms.Effect.ResetProcess -> navigationActions.reset()
        }
    }
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }

    val state = viewModel.states.observeFlowAsUiState(AcceptTermsUiState.Content(true)) { it.mapToUiState() }
    AcceptTermsScreen(
        state = state.value,
        notices = notices,
        onBack = navigationActions::back,
        onAccept = { viewModel.handleAction(AcceptTerms.Action.Accept(route.processId)) },
    )
    if (showExpire.value) {
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = route.processType,
            onConfirm = { viewModel.handleAction(AcceptTerms.Action.RestartProcess) },
            onDismiss = { showExpire.value = false },
        )
    }
    LaunchedEffect(Unit) { viewModel.handleAction(AcceptTerms.Action.SendAnalyticsForScreen(route.processType)) }
}
