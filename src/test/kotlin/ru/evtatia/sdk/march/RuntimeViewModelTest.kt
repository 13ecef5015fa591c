/*
 * Checks RuntimeViewModel on a small counter. Its init shows 0, and its update answers each Action
 * with an Out that holds the next state and a command. The tests check three things: the shown
 * state follows each action, an effect from one action does not stop the next, and an exception
 * thrown in a command is delivered on exceptions.
 */
package ru.evtatia.sdk.march

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.*
import org.junit.*
import org.junit.Assert.assertEquals

@OptIn(ExperimentalCoroutinesApi::class)
class RuntimeViewModelTest {
    enum class Action { ADD, NOTIFY, FAIL }

    /** A counter: ADD shows the next number, NOTIFY sends an effect, FAIL throws in its command. */
    private fun counter() = RuntimeViewModel<Int, Action, String>(
        "Counter",
        { Out(0) { input { showState(state) } } },
        {
            { state, action ->
                when (action) {
                    // The update's state parameter shadows the receiver's, so this.state is
                    // needed; the test expects it to be the incremented value.
                    Action.ADD -> Out(state + 1) { input { showState(this.state) } }
                    Action.NOTIFY -> Out(state) { input { showEffect("уведомление $state") } }
                    Action.FAIL -> Out(state) { input { error("сбой") } }
                }
            }
        },
    )

    /**
     * Main runs eagerly on an unconfined test dispatcher, and tearDown restores it after each
     * test.
     */
    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain()

    @Test fun shownStateWaitsForTheNextAction() = runTest {
        val model = counter()
        assertEquals(0, model.states.first())
        model.handleAction(Action.ADD)
        assertEquals(1, model.states.first())
        model.handleAction(Action.ADD)
        assertEquals(2, model.states.first())
    }

    @Test fun effectIsDeliveredAndTheNextActionGoesOn() = runTest {
        val model = counter()
        model.handleAction(Action.ADD)
        model.handleAction(Action.NOTIFY)
        assertEquals("уведомление 1", model.effects.first())
        model.handleAction(Action.ADD)
        assertEquals(2, model.states.first())
    }

    @Test fun throwingCommandReachesExceptions() = runTest {
        val model = counter()
        model.handleAction(Action.FAIL)
        assertEquals("сбой", model.exceptions.first().message)
    }
}
