package ru.evtatia.sdk.auth.api

import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

/** A process at one of its steps; the server names the step in the JSON's "type". */
interface Process {
    val processId: String
    val expireAt: WrappedOffsetDateTime
}

enum class ProcessType { ENROLLMENT, LOGIN, REGISTRATION }
