/*
 * Builds an Out whose first command shows the state, followed by each given command.
 */
package ru.evtatia.sdk.auth.phone

import ru.evtatia.sdk.march.*

internal fun <S, A> shown(state: S, showState: suspend (S) -> A, vararg commands: suspend () -> A) = Out(state) {
    input { showState(state) }
    commands.forEach { input(it) }
}
