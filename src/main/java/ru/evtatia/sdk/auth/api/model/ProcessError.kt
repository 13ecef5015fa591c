/*
 * Decodes the server's error kinds into a sealed ProcessError hierarchy, with one @SerialName per
 * kind, and maps them onto Failure exceptions for a Result. toFailure sends ErrorIllegalParameters
 * to IllegalParametersFailure and keeps parameterNames. Every other error goes to FeatureFailure.
 */
package ru.evtatia.sdk.auth.api.model

import kotlinx.serialization.*
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

@Serializable
sealed class ProcessError : java.io.Serializable

@Serializable @SerialName("accountNotFound")
data object ErrorAccountNotFound : ProcessError()

@Serializable @SerialName("contactTechnicalSupport")
data object ErrorContactTechnicalSupport : ProcessError()

@Serializable @SerialName("processExpired")
data object ErrorProcessExpired : ProcessError()

@Serializable @SerialName("processingRequest")
data class ErrorProcessingRequest(val retryAfter: Int? = null) : ProcessError()

@Serializable @SerialName("illegalParameters")
data class ErrorIllegalParameters(val parameterNames: List<String>? = null) : ProcessError()

@Serializable @SerialName("waitConfirmation")
data class ErrorWaitConfirmation(val waitTill: WrappedOffsetDateTime) : ProcessError()

/**
 * Registration errors extend ProcessError, so a "registration.processExpired" reply decodes as a
 * ProcessError beside the general "processExpired".
 */
@Serializable
sealed class RegistrationProcessError : ProcessError() {
    @Serializable @SerialName("registration.processExpired")
    data object ProcessExpired : RegistrationProcessError()
}

/**
 * Failure extends Exception so it can travel as the exception inside a Result.
 */
sealed class Failure : Exception()

class TechnicalFailure : Failure()

class FeatureFailure(val error: ProcessError) : Failure()

class IllegalParametersFailure(val parameterNames: List<String>?) : Failure()

fun ProcessError.toFailure(): Failure =
    if (this is ErrorIllegalParameters) IllegalParametersFailure(parameterNames) else FeatureFailure(this)
