package ru.evtatia.sdk.auth.oauth.notFound.impl

import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.oauth.notFound.OauthNotFound.Action

interface OauthNotFoundInteractor {
    /** Started with the new process, or Fail. */
    suspend fun startByPhone(): Action
}

internal class OauthNotFoundInteractorImpl(
    private val enrollmentRepository: EnrollmentRepository,
) : OauthNotFoundInteractor {

    override suspend fun startByPhone(): Action =
        enrollmentRepository.start().fold({ Action.Started(it) }, { Action.Fail(it as Failure) })
}
