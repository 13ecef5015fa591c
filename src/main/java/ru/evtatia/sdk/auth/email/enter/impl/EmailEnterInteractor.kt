package ru.evtatia.sdk.auth.email.enter.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.email.enter.EmailEnter.Action
import ru.evtatia.sdk.auth.utils.nowOrNull

/** What the e-mail screen asks of its flow; the answers are NextStep, NextRegistrationStep or Fail. */
interface BaseEmailEnterInteractor {
    suspend fun serverTime(): OffsetDateTime?

    suspend fun enterEmail(processId: String, email: String): Action

    suspend fun confirmEmail(processId: String): Action
}

/** The sign-in flow's e-mail step, which belongs to the registration process. */
internal class EmailEnterInteractorImpl(
    private val registrationRepository: RegistrationRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : BaseEmailEnterInteractor {
    override suspend fun serverTime() = serverTimeRepository.nowOrNull()

    override suspend fun enterEmail(processId: String, email: String) =
        answer(registrationRepository.enterEmail(processId, email))

    override suspend fun confirmEmail(processId: String) = answer(registrationRepository.confirmEmail(processId))

    private fun answer(result: Result<RegistrationProcess>): Action = result.fold(
        { Action.NextRegistrationStep(it) },
        { Action.Fail(it as Failure) },
    )
}

/** Receives the e-mail screen's events with the type of process they belong to. */
fun interface EmailEnterAnalyticsLogger {
    fun onEvent(name: String, processType: ProcessType)
}
