/*
 * A server-side process carries an id and an expiry time; ProcessType names its kind.
 */
package ru.evtatia.sdk.auth.api

import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime

interface Process {
    val processId: String
    val expireAt: WrappedOffsetDateTime
}

enum class ProcessType { ENROLLMENT, LOGIN, REGISTRATION }
