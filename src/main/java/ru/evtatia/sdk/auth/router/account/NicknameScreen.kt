/*
 * Hosts the name-change screen and builds its view model from the route's starting name and the
 * account repository. Field edits and saves are forwarded to the view model, and its effects are
 * handled here. On ShowProfile it marks the result as updated, leaves the new account in the
 * previous entry's saved state and goes back. Failures and exceptions become error notices.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.nickname.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.*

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
    val name = entryRoute<AuthRoute.Nickname>().name
    val context = LocalContext.current
    val notices = remember { Channel<Notice>() }
    // requireNotNull throws IllegalArgumentException when config.accessToken is null.
    val interactor = NicknameInteractor(accountEntryActivityComponent.accountRepository, requireNotNull(config.accessToken))
    val viewModel: RuntimeViewModel<Nickname.State, Nickname.Action, Nickname.Effect> =
        viewModel(factory = NicknameViewModelFactory(interactor, name))
    viewModel.effects.observe {
        when (it) {
            is Nickname.Effect.ShowProfile -> {
                resultData.userAccountWasUpdated = true
                // The key must match the one passportProfileScreen removes. The value is written
                // before back() so it is there when the previous entry resumes, and nothing is
                // stored if there is no previous entry.
                controller.previousBackStackEntry?.savedStateHandle?.set(CHANGED_ACCOUNT, it.account)
                navigation.back()
            }
            is Nickname.Effect.ShowFailure -> notices.noticeError(resourceMapper.map(it.failure))
        }
    }
    // Any exception from the view model shows the generic error text, not the exception's own
    // message.
    viewModel.exceptions.observe { notices.noticeError(context.getString(R.string.auth_default_error)) }
    // Until the first state arrives, the screen shows a state built from the route's name, or from
    // an empty string when the name is null.
    NicknameScreen(
        viewModel.states.observeFlowAsUiState(Nickname.State(name.orEmpty())) { it }.value,
        notices,
        { viewModel.handleAction(Nickname.Action.NameChanged(it)) },
        { viewModel.handleAction(Nickname.Action.Save) },
        navigation::back,
    )
}
