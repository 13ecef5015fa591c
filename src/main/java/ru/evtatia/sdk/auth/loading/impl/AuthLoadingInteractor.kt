package ru.evtatia.sdk.auth.loading.impl

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.retryWhileProcessing
import ru.evtatia.sdk.auth.loading.AuthLoading

internal interface AuthLoadingInteractor {
    suspend fun start(processType: Config.ProcessType): AuthLoading.Action
}

/** ENROLLMENT starts an enrollment; LOGIN and EMAIL a login, whose first step takes an e-mail too. */
internal class AuthLoadingInteractorImpl(
    private val loginRepository: LoginRepository,
    private val enrollmentRepository: EnrollmentRepository,
) : AuthLoadingInteractor {
    override suspend fun start(processType: Config.ProcessType): AuthLoading.Action = retryWhileProcessing<Process> {
        if (processType == Config.ProcessType.ENROLLMENT) enrollmentRepository.start() else loginRepository.start()
    }.fold({ AuthLoading.Action.Started(it) }, { AuthLoading.Action.Failed(it as Failure) })
}
