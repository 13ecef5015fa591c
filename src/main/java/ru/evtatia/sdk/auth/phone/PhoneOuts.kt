package ru.evtatia.sdk.auth.phone

import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Shows state and waits for the next action; commands run beside. */
internal fun <S, A> shown(state: S, showState: suspend (S) -> A, vararg commands: suspend () -> A) = Out(state) {
    input { showState(state) }
    commands.forEach { input(it) }
}
