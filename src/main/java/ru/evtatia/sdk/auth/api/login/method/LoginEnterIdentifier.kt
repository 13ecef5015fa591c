/*
 * Wraps the identifier the user types as a serializable request body, and splits the reply into
 * the next LoginProcess or the ProcessError the server returned.
 */
package ru.evtatia.sdk.auth.api.login.method

import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.login.model.LoginProcess
import ru.evtatia.sdk.auth.api.model.ProcessError

@Serializable
data class LoginEnterIdentifierRequest(val value: String)

sealed interface LoginEnterIdentifierResponse

data class LoginEnterIdentifierSuccessResponse(val process: LoginProcess) : LoginEnterIdentifierResponse

data class LoginEnterIdentifierErrorResponse(val error: ProcessError) : LoginEnterIdentifierResponse
