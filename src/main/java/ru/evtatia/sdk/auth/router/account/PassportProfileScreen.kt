package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.passport.PassportProfile
import ru.evtatia.sdk.auth.passport.impl.PassportProfileInteractor
import ru.evtatia.sdk.auth.passport.impl.PassportProfileViewModelFactory
import ru.evtatia.sdk.auth.passport.presentation.PassportProfileController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel

/**
 * The profile of the route's account. The controller is given the account the profile shows now,
 * so leaving it hands back the changed one; what other screens changed is picked up on return.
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
    val entry = currentEntry()
    val route = currentRoute<AuthRoute.PassportProfile>()
    val context = LocalContext.current.applicationContext
    val viewModel: RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect> = viewModel(
        factory = PassportProfileViewModelFactory(
            PassportProfileInteractor(accountEntryActivityComponent.accountRepository),
            route.account,
            requireNotNull(config.accessToken),
            config.processType == Config.ProcessType.EMAIL,
            resultData,
            context,
        )
    )
    val shown = (viewModel.states.collectAsState(null).value as? PassportProfile.State.Content)?.account ?: route.account
    LaunchedEffect(entry) {
        entry.savedStateHandle.remove<UserAccount>(CHANGED_ACCOUNT)?.let { viewModel.handleAction(PassportProfile.Action.AccountChanged(it)) }
        entry.savedStateHandle.remove<AccountChange>(FINISHED_CHANGE)?.let { viewModel.handleAction(PassportProfile.Action.Changed(it)) }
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
