package ru.evtatia.sdk.auth.login.impl

import kotlinx.coroutines.delay
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierErrorResponse
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierRequest
import ru.evtatia.sdk.auth.api.login.method.LoginEnterIdentifierSuccessResponse
import ru.evtatia.sdk.auth.api.model.ErrorProcessingRequest
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.login.LoginEnter

internal class LoginEnterInteractorImpl(
    private val loginRepository: LoginRepository,
    private val serverTimeRepository: ServerTimeRepository
) : LoginEnterInteractor {

    /**
     * Turns login repository calls into LoginEnter actions for the business logic. checkExpiration
     * judges the process deadline by the time that ServerTimeRepository reports, not by the device
     * clock. enterIdentifier sends the identifier and keeps retrying while the server answers
     * ErrorProcessingRequest. It then maps the final result to a success action or to a failure
     * action.
     */
    override suspend fun checkExpiration(processId: String, expireAt: OffsetDateTime): LoginEnter.Action {
        // isAfter is strict, so an expireAt equal to the current server time already yields
        // Expired.
        return if (expireAt.isAfter(serverTimeRepository.getCurrentDateTime())) {
            LoginEnter.Action.Submit(processId)
        } else {
            LoginEnter.Action.Expired
        }
    }

    override suspend fun enterIdentifier(value: String, processId: String): LoginEnter.Action {
        // Attempts 1 to 4 may wait and retry. On attempt 5 an ErrorProcessingRequest is no longer
        // retried: it falls through and becomes a failure through toFailure.
        for (attempt in 1..5) {
            val result = loginRepository.enterIdentifier(
                processId = processId,
                request = LoginEnterIdentifierRequest(value)
            )

            // While the server is still processing the request, wait and retry (up to 5 attempts)
            val error = (result.getOrNull() as? LoginEnterIdentifierErrorResponse)?.error
            if (error is ErrorProcessingRequest && attempt < 5) {
                // retryAfter is passed to delay as milliseconds. When it is null there is no wait,
                // and the next attempt follows at once.
                delay(error.retryAfter?.toLong() ?: 0L)
                continue
            }

            val exception = result.exceptionOrNull()
            // A transport-level exception takes precedence. Only a successful result is unwrapped
            // and split by response type.
            return when {
                exception != null -> LoginEnter.Action.LoginEnterFailure(exception as Failure)
                else -> when (val loginResponse = result.getOrThrow()) {

                    is LoginEnterIdentifierSuccessResponse ->
                        LoginEnter.Action.EnterIdentifierSuccess(loginResponse.process)

                    is LoginEnterIdentifierErrorResponse ->
                        LoginEnter.Action.LoginEnterFailure(loginResponse.error.toFailure())
                }
            }
        }

        return LoginEnter.Action.LoginEnterFailure(TechnicalFailure())
    }
}
