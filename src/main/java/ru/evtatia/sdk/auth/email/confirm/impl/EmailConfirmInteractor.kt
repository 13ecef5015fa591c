package ru.evtatia.sdk.auth.email.confirm.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.Action
import ru.evtatia.sdk.auth.utils.nowOrNull

/** Checks and resends the e-mail code; the answers are NextStep, Resent or Fail. */
interface EmailConfirmInteractor {
    suspend fun serverTime(): OffsetDateTime?

    suspend fun confirm(processId: String, code: String): Action

    suspend fun resend(processId: String): Action
}

/** The login process's e-mail code. */
internal class EmailConfirmInteractorImpl(
    private val loginRepository: LoginRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : EmailConfirmInteractor {
    override suspend fun serverTime() = serverTimeRepository.nowOrNull()

    override suspend fun confirm(processId: String, code: String): Action =
        loginRepository.confirmEmail(processId, code).fold({ Action.NextStep(it) }, { Action.Fail(it as Failure) })

    override suspend fun resend(processId: String): Action =
        loginRepository.resendEmailCode(processId).fold({ Action.Resent(it.nextResendFrom.value) }, { Action.Fail(it as Failure) })
}
