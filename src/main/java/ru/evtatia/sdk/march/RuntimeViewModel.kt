/*
 * Runs a loop in which the logic maps the current state and an action to a new Out. Each command
 * of that Out runs in its own coroutine until it returns the next action. showState and showEffect
 * publish a value and then suspend until handleAction delivers an action, which is how UI input
 * re-enters the loop.
 */
package ru.evtatia.sdk.march

import androidx.lifecycle.*
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.*

class RuntimeViewModelDependencies<S, A, E>(val showState: suspend (S) -> A, val showEffect: suspend (E) -> A, val source: suspend () -> A)

class RuntimeViewModel<S, A, E>(
    val name: String,
    initOut: RuntimeViewModelDependencies<S, A, E>.() -> Out<S, A>,
    initBusinessLogic: RuntimeViewModelDependencies<S, A, E>.() -> (S, A) -> Out<S, A>,
) : ViewModel() {
    // A replay of 1 lets a collector that subscribes late still get the latest state.
    private val stateFlow = MutableSharedFlow<S>(replay = 1)
    private val effectChannel = Channel<E>(Channel.UNLIMITED)
    private val exceptionChannel = Channel<Throwable>(Channel.UNLIMITED)
    // Unlimited, so trySend fails only once the channel is closed. Each action is received by
    // exactly one waiting command, even when several are suspended.
    private val actions = Channel<A>(Channel.UNLIMITED)

    val states: Flow<S> = stateFlow
    val effects: Flow<E> = effectChannel.receiveAsFlow()
    val exceptions: Flow<Throwable> = exceptionChannel.receiveAsFlow()

    private val dependencies = RuntimeViewModelDependencies<S, A, E>(
        showState = { stateFlow.emit(it); actions.receive() },
        showEffect = { effectChannel.send(it); actions.receive() },
        source = { actions.receive() },
    )
    // Declared before init so the logic exists before the first run launches any command.
    private val logic = dependencies.initBusinessLogic()
    private var state: S

    init {
        val out = dependencies.initOut()
        state = out.state
        run(out)
    }

    fun handleAction(action: A) {
        actions.trySend(action)
    }

    private fun run(out: Out<S, A>) {
        state = out.state
        out.commands.forEach { command ->
            viewModelScope.launch {
                val action = try {
                    command()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failing command is reported on exceptions and ends its own chain.
                    // Cancellation is rethrown, so clearing the ViewModel stops every command.
                    exceptionChannel.send(e)
                    return@launch
                }
                // state is read when the command finishes, so the logic sees the latest state even
                // if another command changed it meanwhile.
                run(logic(state, action))
            }
        }
    }
}
