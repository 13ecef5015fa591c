package ru.evtatia.sdk.auth.finishing.success.impl

import ru.evtatia.sdk.auth.api.account.UserAccountRepository
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.Action

interface AuthFinishingSuccessInteractor {
    /** Loaded with the token's account, or Fail. */
    suspend fun getAccount(accessToken: String): Action
}

internal class AuthFinishingSuccessInteractorImpl(
    private val repository: UserAccountRepository,
) : AuthFinishingSuccessInteractor {

    override suspend fun getAccount(accessToken: String): Action = repository.getUserAccount(accessToken).fold(
        { Action.Loaded(accessToken, it) },
        { Action.Fail(it as Failure) }
    )
}

/** Hears that a sign-in ended with a token. */
fun interface AuthFinishingAnalyticsLogger {
    fun onFinished()
}
