package ru.evtatia.sdk.auth.router.auth

import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute

/** What a screen may ask of its nav host. */
interface DefaultNavigationActions {
    /** Opens the screen of process's step, leaving currentRoute behind. */
    fun navigate(process: Process, currentRoute: AuthRoute)

    fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute)

    fun back()

    /** Ends the flow with RESULT_CANCELED. */
    fun cancelProcess()

    /** Starts the flow over. */
    fun reset()
}
