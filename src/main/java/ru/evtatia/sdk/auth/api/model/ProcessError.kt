package ru.evtatia.sdk.auth.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

/** An error the server names in its answer's "error", by its "type". */
@Serializable
sealed class ProcessError : java.io.Serializable

@Serializable @SerialName("accountNotFound")
data object ErrorAccountNotFound : ProcessError()

@Serializable @SerialName("contactTechnicalSupport")
data object ErrorContactTechnicalSupport : ProcessError()

@Serializable @SerialName("processExpired")
data object ErrorProcessExpired : ProcessError()

/** The server is still busy with the request: ask again after retryAfter milliseconds. */
@Serializable @SerialName("processingRequest")
data class ErrorProcessingRequest(val retryAfter: Int? = null) : ProcessError()

@Serializable @SerialName("illegalParameters")
data class ErrorIllegalParameters(val parameterNames: List<String>? = null) : ProcessError()

/** A code went out lately; the next one may be asked for at waitTill. */
@Serializable @SerialName("waitConfirmation")
data class ErrorWaitConfirmation(val waitTill: WrappedOffsetDateTime) : ProcessError()

@Serializable
sealed class RegistrationProcessError : ProcessError() {
    @Serializable @SerialName("registration.processExpired")
    data object ProcessExpired : RegistrationProcessError()
}

/** Why a request failed: repositories fail with these only. */
sealed class Failure : Exception()

class TechnicalFailure : Failure()

class FeatureFailure(val error: ProcessError) : Failure()

class IllegalParametersFailure(val parameterNames: List<String>?) : Failure()

fun ProcessError.toFailure(): Failure =
    if (this is ErrorIllegalParameters) IllegalParametersFailure(parameterNames) else FeatureFailure(this)
