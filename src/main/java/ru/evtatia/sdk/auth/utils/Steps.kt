package ru.evtatia.sdk.auth.utils

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.model.ErrorProcessExpired
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.RegistrationProcessError
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Shows state, then runs each command of then; every answer goes back to the business logic. */
fun <S, A> showing(state: S, showState: suspend (S) -> A, vararg then: suspend () -> A): Out<S, A> =
    Out(state) {
        input { showState(state) }
        then.forEach { input(it) }
    }

/** Whether the server said the process has expired. */
val Failure.isExpiry: Boolean
    get() = (this as? FeatureFailure)?.error.let { it is ErrorProcessExpired || it is RegistrationProcessError.ProcessExpired }

/** The server's time, or null when it can't be asked. */
suspend fun ServerTimeRepository.nowOrNull(): OffsetDateTime? = runCatching { getCurrentDateTime() }.getOrNull()

/** A failure when the server time is unknown, expired once expireAt has passed, else the answer of next. */
suspend fun <A> checkExpiration(
    now: OffsetDateTime?,
    expireAt: OffsetDateTime?,
    fail: (Failure) -> A,
    expired: A,
    next: suspend () -> A,
): A = when {
    now == null -> fail(TechnicalFailure())
    expireAt != null && !expireAt.isAfter(now) -> expired
    else -> next()
}
