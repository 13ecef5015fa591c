package ru.evtatia.sdk.auth.phone.confirm.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.retryWhileProcessing
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.Action

internal interface PhoneConfirmInteractor {
    /** Expired when expireAt has passed by the server's clock; else the code goes to the process. */
    suspend fun confirm(processType: ProcessType, processId: String, expireAt: OffsetDateTime, code: String): Action

    suspend fun resend(processType: ProcessType, processId: String): Action

    suspend fun forgot(processType: ProcessType, processId: String): Action
}

/** LOGIN goes to the login process, any other type to the enrollment. */
internal class PhoneConfirmInteractorImpl(
    private val loginRepository: LoginRepository,
    private val enrollmentRepository: EnrollmentRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : PhoneConfirmInteractor {

    override suspend fun confirm(processType: ProcessType, processId: String, expireAt: OffsetDateTime, code: String): Action {
        val now = runCatching { serverTimeRepository.getCurrentDateTime() }.getOrElse { return failure(it) }
        if (!expireAt.isAfter(now)) return Action.Expired
        return call(processType, { confirmPhone(processId, code) }, { confirmPhone(processId, code) }).fold({ Action.NextStep(it) }, ::failure)
    }

    /** The same step again carries the next resend time; another step is gone on to. */
    override suspend fun resend(processType: ProcessType, processId: String) =
        call(processType, { resendPhoneCode(processId) }, { resendPhoneCode(processId) }).fold({
            when (it) {
                is LoginProcessConfirmPhone -> Action.Resent(it.nextResendFrom.value)
                is EnrollmentProcessConfirmPhone -> Action.Resent(it.nextResendFrom.value)
                else -> Action.NextStep(it)
            }
        }, ::failure)

    override suspend fun forgot(processType: ProcessType, processId: String) =
        call(processType, { forgotPhone(processId) }, { forgotPhone(processId) }).fold({ Action.NextStep(it) }, ::failure)

    private suspend fun call(
        processType: ProcessType,
        login: suspend LoginRepository.() -> Result<Process>,
        enrollment: suspend EnrollmentRepository.() -> Result<Process>,
    ) = retryWhileProcessing {
        if (processType == ProcessType.LOGIN) loginRepository.login() else enrollmentRepository.enrollment()
    }

    private fun failure(e: Throwable) = Action.PhoneConfirmFailure(e as Failure)
}
