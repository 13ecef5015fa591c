package ru.evtatia.sdk.auth.password.create.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.password.create.PasswordCreate.Action
import ru.evtatia.sdk.auth.utils.nowOrNull

/** Sets the new password; the answers are NextStep, NextRegistrationStep or Fail. */
interface PasswordCreateInteractor {
    suspend fun serverTime(): OffsetDateTime?

    suspend fun createPassword(processType: ProcessType, processId: String, password: String): Action
}

/** A registration process sets it in its own request, an enrollment process in its. */
internal class PasswordCreateInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationRepository: RegistrationRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : PasswordCreateInteractor {
    override suspend fun serverTime() = serverTimeRepository.nowOrNull()

    override suspend fun createPassword(processType: ProcessType, processId: String, password: String): Action =
        if (processType == ProcessType.REGISTRATION) {
            registrationRepository.createPassword(processId, password)
                .fold({ Action.NextRegistrationStep(it) }, { Action.Fail(it as Failure) })
        } else {
            enrollmentRepository.createPassword(processId, password).fold({ Action.NextStep(it) }, { Action.Fail(it as Failure) })
        }
}
