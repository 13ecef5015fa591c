/*
 * Runs the phone-entry calls and turns each result into a PhoneEnter.Action. enterPhone checks an
 * optional expiry against server time. It then sends the number to the registration repository for
 * REGISTRATION and to the enrollment repository otherwise, while confirmPhone always uses
 * registration. Every call is wrapped in retryWhileProcessing.
 */
package ru.evtatia.sdk.auth.phone.enter.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.*
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Action

internal interface PhoneEnterInteractor {
    suspend fun enterPhone(processType: ProcessType, processId: String, expireAt: OffsetDateTime?, phone: String): Action

    suspend fun confirmPhone(processId: String): Action
}

internal class PhoneEnterInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
    private val registrationRepository: RegistrationRepository,
    private val serverTimeRepository: ServerTimeRepository,
) : PhoneEnterInteractor {

    override suspend fun enterPhone(processType: ProcessType, processId: String, expireAt: OffsetDateTime?, phone: String): Action {
        // With no expireAt, server time is not fetched at all; an expireAt equal to server now
        // counts as expired, and a failed time lookup returns a failure.
        if (expireAt != null) {
            val now = runCatching { serverTimeRepository.getCurrentDateTime() }.getOrElse { return failure(it) }
            if (!expireAt.isAfter(now)) return Action.Expired
        }
        if (processType == ProcessType.REGISTRATION) return registration(retryWhileProcessing { registrationRepository.enterPhone(processId, phone) })
        return retryWhileProcessing { enrollmentRepository.enterPhone(processId, phone) }.fold({ Action.NextStep(it) }, ::failure)
    }

    override suspend fun confirmPhone(processId: String) =
        registration(retryWhileProcessing { registrationRepository.confirmPhone(processId) })

    /**
     * Registration results become NextRegistrationStep, while enrollment results become NextStep.
     */
    private fun registration(result: Result<RegistrationProcess>) = result.fold({ Action.NextRegistrationStep(it) }, ::failure)

    /**
     * Every failure is cast to Failure; any other Throwable type throws here.
     */
    private fun failure(e: Throwable) = Action.PhoneEnterFailure(e as Failure)
}

internal class PhoneEnterAnalyticsLogger(private val logger: AuthAnalyticsLogger) {
    fun onTwoFaEvent(event: AuthAnalyticsEvent) = logger.onNewEvent(event)
}
