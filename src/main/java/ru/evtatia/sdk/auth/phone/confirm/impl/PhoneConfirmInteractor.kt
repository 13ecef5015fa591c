/*
 * Runs the phone-confirmation calls for login and enrollment processes and turns each outcome into
 * a PhoneConfirm.Action. confirm first checks expireAt against server time. Every call then goes
 * through next, which picks the repository by processType, wraps the call in retryWhileProcessing
 * and maps the resulting Process or failure.
 */
package ru.evtatia.sdk.auth.phone.confirm.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.*
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.Action

internal interface PhoneConfirmInteractor {
    suspend fun confirm(processType: ProcessType, processId: String, expireAt: OffsetDateTime, code: String): Action

    suspend fun resend(processType: ProcessType, processId: String): Action

    suspend fun forgot(processType: ProcessType, processId: String): Action
}

internal class PhoneConfirmInteractorImpl(
    private val login: LoginRepository,
    private val enrollment: EnrollmentRepository,
    private val serverTime: ServerTimeRepository,
) : PhoneConfirmInteractor {

    override suspend fun confirm(processType: ProcessType, processId: String, expireAt: OffsetDateTime, code: String): Action {
        // A failed server-time lookup returns a failure action instead of skipping the expiry
        // check.
        val now = runCatching { serverTime.getCurrentDateTime() }.getOrElse { return failure(it) }
        // Expiry uses server time, not the device clock; an expireAt equal to now already counts
        // as expired.
        if (!expireAt.isAfter(now)) return Action.Expired
        return next(processType, { login.confirmPhone(processId, code) }, { enrollment.confirmPhone(processId, code) })
    }

    override suspend fun resend(processType: ProcessType, processId: String) =
        next(processType, { login.resendPhoneCode(processId) }, { enrollment.resendPhoneCode(processId) })

    override suspend fun forgot(processType: ProcessType, processId: String) =
        next(processType, { login.forgotPhone(processId) }, { enrollment.forgotPhone(processId) })

    /**
     * Any processType other than LOGIN goes to the enrollment repository.
     */
    private suspend fun next(processType: ProcessType, login: suspend () -> Result<Process>, enrollment: suspend () -> Result<Process>) =
        retryWhileProcessing { if (processType == ProcessType.LOGIN) login() else enrollment() }.fold({
            // A result still at a confirm-phone step yields Resent with its next resend time; any
            // other Process becomes NextStep.
            when (it) {
                is LoginProcessConfirmPhone -> Action.Resent(it.nextResendFrom.value)
                is EnrollmentProcessConfirmPhone -> Action.Resent(it.nextResendFrom.value)
                else -> Action.NextStep(it)
            }
        }, ::failure)

    /**
     * Every failure is cast to Failure, and any other Throwable makes this cast throw.
     */
    private fun failure(e: Throwable) = Action.PhoneConfirmFailure(e as Failure)
}

internal class PhoneConfirmAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun onScreenShown(processType: ProcessType) = logger.onNewEvent(ConfirmPhoneScreenShown(processType))
}
