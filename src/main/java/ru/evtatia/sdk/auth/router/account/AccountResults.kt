package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions

/** Keys under the profile's entry: the account another screen changed, the AccountChange whose process ended. */
internal const val CHANGED_ACCOUNT = "ru.evtatia.sdk.auth.changedAccount"
internal const val FINISHED_CHANGE = "ru.evtatia.sdk.auth.finishedChange"

/** The entry of the screen being composed: inside a NavHost it owns the screen's view models. */
@Composable
internal fun currentEntry() = LocalViewModelStoreOwner.current as NavBackStackEntry

@Composable
internal inline fun <reified T : AuthRoute> currentRoute(): T = currentEntry().toRoute<T>()

/** Navigation for a change process's screens: its success goes back to the profile, which loads the account. */
internal fun DefaultNavigationActions.ending(change: AccountChange, controller: NavHostController) =
    object : DefaultNavigationActions by this {
        override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
            if (registrationProcess !is RegistrationProcess.Success) return this@ending.navigate(registrationProcess, currentRoute)
            controller.getBackStackEntry<AuthRoute.PassportProfile>().savedStateHandle[FINISHED_CHANGE] = change
            controller.popBackStack<AuthRoute.PassportProfile>(inclusive = false)
        }
    }
