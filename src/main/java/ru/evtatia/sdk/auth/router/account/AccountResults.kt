package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.router.AuthRoute

/** Under the profile's entry: the account another screen changed. */
internal const val CHANGED_ACCOUNT = "ru.evtatia.sdk.auth.changedAccount"

/** Under the profile's entry: the AccountChange whose process ended. */
internal const val FINISHED_CHANGE = "ru.evtatia.sdk.auth.finishedChange"

/** The back stack entry of the screen being composed: inside a NavHost it owns the screen's view models. */
@Composable
internal fun currentEntry() = LocalViewModelStoreOwner.current as NavBackStackEntry

@Composable
internal inline fun <reified T : AuthRoute> currentRoute(): T = currentEntry().toRoute<T>()

/** Ends a change process: back to the profile, which loads the changed account. */
internal fun NavHostController.finishChange(change: AccountChange) {
    getBackStackEntry<AuthRoute.PassportProfile>().savedStateHandle[FINISHED_CHANGE] = change
    popBackStack<AuthRoute.PassportProfile>(inclusive = false)
}
