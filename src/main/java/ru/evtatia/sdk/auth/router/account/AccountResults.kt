package ru.evtatia.sdk.auth.router.account

import androidx.navigation.*
import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions

/** Keys under the profile's entry: the account another screen changed, the AccountChange whose process ended. */
internal const val CHANGED_ACCOUNT = "ru.evtatia.sdk.auth.changedAccount"
internal const val FINISHED_CHANGE = "ru.evtatia.sdk.auth.finishedChange"

/** Navigation for a change process's screens: its success goes back to the profile, which loads the account. */
internal fun DefaultNavigationActions.ending(change: AccountChange, controller: NavHostController) =
    object : DefaultNavigationActions by this {
        override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
            if (registrationProcess !is RegistrationProcess.Success) return this@ending.navigate(registrationProcess, currentRoute)
            controller.getBackStackEntry<AuthRoute.PassportProfile>().savedStateHandle[FINISHED_CHANGE] = change
            controller.popBackStack<AuthRoute.PassportProfile>(inclusive = false)
        }
    }
