/*
 * Out pairs a new state with the commands to run next. The builder lambda runs once, in the
 * constructor, and each input call appends one command in order.
 */
package ru.evtatia.sdk.march

class Out<S, A>(val state: S, buildInput: Builder<S, A>.() -> Unit = {}) {
    internal val commands: List<suspend () -> A> = Builder<S, A>(state).apply(buildInput).commands

    class Builder<S, A>(val state: S) {
        internal val commands = mutableListOf<suspend () -> A>()
    }
}

fun <S, A> Out.Builder<S, A>.input(command: suspend () -> A) {
    commands += command
}
