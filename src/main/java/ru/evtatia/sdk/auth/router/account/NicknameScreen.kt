package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.nickname.Nickname
import ru.evtatia.sdk.auth.nickname.impl.NicknameInteractor
import ru.evtatia.sdk.auth.nickname.impl.NicknameViewModelFactory
import ru.evtatia.sdk.auth.nickname.presentation.NicknameScreen
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/** Changes the name, then goes back to the profile with the changed account. */
@Composable
internal fun nicknameScreen(
    config: Config,
    resourceMapper: ResourceMapper,
    resultData: ResultData,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
) {
    val route = currentRoute<AuthRoute.Nickname>()
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    val viewModel: RuntimeViewModel<Nickname.State, Nickname.Action, Nickname.Effect> = viewModel(
        factory = NicknameViewModelFactory(
            NicknameInteractor(accountEntryActivityComponent.accountRepository, requireNotNull(config.accessToken)),
            route.name,
        )
    )
    viewModel.effects.observe { effect ->
        when (effect) {
            is Nickname.Effect.ShowProfile -> {
                resultData.userAccountWasUpdated = true
                controller.previousBackStackEntry?.savedStateHandle?.set(CHANGED_ACCOUNT, effect.account)
                navigation.back()
            }
            is Nickname.Effect.ShowFailure -> notices.noticeError(resourceMapper.map(effect.failure))
        }
    }
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    val state = viewModel.states.observeFlowAsUiState(Nickname.State.Content(route.name.orEmpty())) { it as Nickname.State.Content }
    NicknameScreen(
        state = state.value,
        notices = notices,
        onNameChange = { viewModel.handleAction(Nickname.Action.NameChanged(it)) },
        onSave = { viewModel.handleAction(Nickname.Action.Save) },
        onBack = navigation::back,
    )
}
