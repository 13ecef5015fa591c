/*
 * Builds the profile view model from the route's account, the access token, the shared result data
 * and whether the config's process type is EMAIL. Each composition derives the account to show.
 * Whenever the destination enters composition, it drains the results that the nickname and change
 * screens left in this entry's saved state and turns them into actions. A name change navigates to
 * Nickname with the name the controller passes.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.*
import androidx.navigation.*
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.passport.PassportProfile.*
import ru.evtatia.sdk.auth.passport.impl.*
import ru.evtatia.sdk.auth.passport.presentation.PassportProfileController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/**
 * The profile of the route's account. The controller gets the account shown now, so leaving hands
 * back the changed one; what other screens changed is picked up on coming back.
 */
@Composable
internal fun passportProfileScreen(
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigation: DefaultNavigationActions,
    accountEntryActivityComponent: AccountEntryActivityComponent,
    controller: NavHostController,
) {
    // The cast only holds inside a navigation destination, where the back-stack entry is the
    // view-model store owner. Anywhere else it throws ClassCastException.
    val entry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val route = entry.toRoute<AuthRoute.PassportProfile>()
    val factory = PassportProfileViewModelFactory(
        PassportProfileInteractor(accountEntryActivityComponent.accountRepository),
        route.account,
        requireNotNull(config.accessToken),
        config.processType == Config.ProcessType.EMAIL,
        resultData,
        LocalContext.current.applicationContext,
    )
    val viewModel: RuntimeViewModel<State, Action, Effect> = viewModel(factory = factory)
    // Both the initial null and any state other than Content fall back to the route's account.
    val shown = (viewModel.states.collectAsState(null).value as? State.Content)?.account ?: route.account
    // Runs whenever this destination enters composition, such as on coming back. remove() takes
    // each result out, so each is handled once.
    LaunchedEffect(entry) {
        val saved = entry.savedStateHandle
        // A changed account becomes Updated with a null second argument, and a finished change
        // becomes Changed with the AccountChange that ending stored.
        saved.remove<UserAccount>(CHANGED_ACCOUNT)?.let { viewModel.handleAction(Action.Updated(it, null)) }
        saved.remove<AccountChange>(FINISHED_CHANGE)?.let { viewModel.handleAction(Action.Changed(it)) }
    }
    PassportProfileController(
        viewModel = viewModel,
        route = route.copy(account = shown),
        config = config,
        remoteConfig = remoteConfig,
        resultData = resultData,
        resourceMapper = resourceMapper,
        navigationActions = navigation,
        onChangeName = { controller.navigate(AuthRoute.Nickname(it)) },
    )
}
