/*
 * Turns the server's current process step into the route of the screen that handles it. The public
 * toRoute for Process splits login from enrollment and tags the route with the matching
 * ProcessType. Each private overload then maps every step subtype to one route, copying processId
 * and the step's fields. Registration steps come in through their own overload. Success and
 * failure steps map to the finishing routes, and accountFlow only changes where a registration
 * success lands.
 */
package ru.evtatia.sdk.auth.router

import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcess
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessCreatePassword
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessEnterPhone
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessFailure
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSelectAccount
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessSuccess
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmEmail
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterPassword
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSelectAccount
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** The screen of each process step; in the account flow a registration's success ends a password change. */
class ProcessMapper(private val accountFlow: Boolean = false) {

    /**
     * Any Process that is neither login nor enrollment throws IllegalArgumentException naming its
     * class.
     */
    fun toRoute(process: Process): AuthRoute = when (process) {
        is LoginProcess -> toRoute(process, ProcessType.LOGIN)
        is EnrollmentProcess -> toRoute(process, ProcessType.ENROLLMENT)
        else -> throw IllegalArgumentException("No screen for ${process::class.simpleName}")
    }

    /**
     * The when has no else branch, so every LoginProcess subtype needs a branch and a new step
     * will not compile until one is added.
     */
    private fun toRoute(process: LoginProcess, type: ProcessType): AuthRoute {
        // Read once before the when because every step carries it. The Success and Failure routes
        // drop it.
        val id = process.processId
        return when (process) {
            is LoginProcessEnterIdentifier -> AuthRoute.LoginEnter(type, id, process.expireAt)
            is LoginProcessConfirmPhone ->
                AuthRoute.PhoneConfirm(type, id, process.phone, process.secretLength, process.nextResendFrom, process.expireAt)
            is LoginProcessConfirmEmail ->
                AuthRoute.EmailConfirm(type, id, process.email, process.secretLength, process.nextResendFrom, process.expireAt)
            is LoginProcessEnterPassword -> AuthRoute.PasswordEnter(type, id, process.expireAt, process.account)
            is LoginProcessSelectAccount -> AuthRoute.SelectAccount(type, id, process.accounts, process.expireAt)
            is LoginProcessSuccess -> AuthRoute.AuthFinishingSuccess(type, process.accessToken, process.applicationInfo)
            is LoginProcessFailure -> AuthRoute.AuthFinishingFailure(process.error)
        }
    }

    /**
     * Has the same shape as the login mapping, adding phone entry, terms acceptance and password
     * creation. For example, EnrollmentProcessAcceptTerms with id "p1" becomes
     * AcceptTerms(ENROLLMENT, "p1").
     */
    private fun toRoute(process: EnrollmentProcess, type: ProcessType): AuthRoute {
        val id = process.processId
        return when (process) {
            is EnrollmentProcessEnterPhone -> AuthRoute.PhoneEnter(type, id, process.countryCallingCodes, process.expireAt)
            is EnrollmentProcessConfirmPhone ->
                AuthRoute.PhoneConfirm(type, id, process.phone, process.secretLength, process.nextResendFrom, process.expireAt)
            is EnrollmentProcessSelectAccount -> AuthRoute.SelectAccount(type, id, process.accounts, process.expireAt)
            is EnrollmentProcessCreatePassword -> AuthRoute.PasswordCreate(type, id, process.expireAt)
            is EnrollmentProcessAcceptTerms -> AuthRoute.AcceptTerms(type, id)
            is EnrollmentProcessSuccess -> AuthRoute.AuthFinishingSuccess(type, process.accessToken, process.applicationInfo)
            is EnrollmentProcessFailure -> AuthRoute.AuthFinishingFailure(process.error)
        }
    }

    /** The Require2fa steps have no screen here: the two-factor activity confirms them. */
    fun toRoute(registrationProcess: RegistrationProcess): AuthRoute {
        // Every registration route carries REGISTRATION, whatever accountFlow is.
        val type = ProcessType.REGISTRATION
        // Success depends on accountFlow: true gives PasswordFinish(REGISTRATION) and drops the
        // token, while false gives AuthFinishingSuccess with the token and application info. Both
        // Require2fa steps throw, so callers must not pass them here.
        return when (val process = registrationProcess) {
            is RegistrationProcess.EnterPhone ->
                AuthRoute.PhoneEnter(type, process.processId, process.countryCallingCodes, process.expireAt)
            is RegistrationProcess.EnterEmail -> AuthRoute.EmailEnter(type, process.processId, process.expireAt)
            is RegistrationProcess.CreatePassword -> AuthRoute.PasswordCreate(type, process.processId, process.expireAt)
            is RegistrationProcess.Success -> if (accountFlow) AuthRoute.PasswordFinish(type)
                else AuthRoute.AuthFinishingSuccess(type, process.accessToken, process.applicationInfo)
            is RegistrationProcess.Failure -> AuthRoute.AuthFinishingFailure(process.error)
            is RegistrationProcess.Require2faPhone, is RegistrationProcess.Require2faEmail ->
                throw IllegalArgumentException("${process::class.simpleName} is confirmed in the two-factor activity")
        }
    }
}
