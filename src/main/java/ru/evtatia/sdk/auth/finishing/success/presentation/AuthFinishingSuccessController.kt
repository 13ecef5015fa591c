package ru.evtatia.sdk.auth.finishing.success.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.Action
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.Effect
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.State
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** Asks for the account once shown; onFinish gets the route's token and that account. */
@Composable
fun AuthFinishingSuccessController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.AuthFinishingSuccess,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    onFinish: (String, UserAccount?) -> Unit,
) {
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }

    LaunchedEffect(viewModel) { viewModel.handleAction(Action.Load(route.accessToken)) }
    viewModel.effects.observe { effect ->
        when (effect) {
            is Effect.Finish -> onFinish(effect.accessToken, effect.account)
        }
    }
    viewModel.exceptions.observe {
        notices.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }
    val state by viewModel.states.observeFlowAsUiState(State.Progress) { it }

    AuthFinishingSuccessScreen(
        applicationName = route.applicationInfo?.name,
        failure = (state as? State.Failed)?.let { resourceMapper.map(it.failure) },
        notices = notices,
        onRetry = { viewModel.handleAction(Action.Load(route.accessToken)) },
        onClose = navigationActions::cancelProcess,
    )
}
