/*
 * Runs TwoFaActivity against a local SignInServer. start creates a 2FA process with the given
 * options on the server, records analytics event names and launches the activity for a result.
 * Tests wait for texts, type codes the server sent, press buttons, and check the result code, the
 * send counts and the recorded events.
 */
package ru.evtatia.sdk.two_fa

import android.app.Activity
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import ru.evtatia.sdk.two_fa.analytics.*
import stub.signin.*

@RunWith(AndroidJUnit4::class)
class TwoFaTest {
    // Launches nothing itself; it finds the content of the activity that start launches through
    // ActivityScenario.
    @get:Rule val compose = createEmptyComposeRule()
    private val server = SignInServer()
    private val phone = "+79990001122"
    private val email = "user@example.ru"
    private val events = mutableListOf<String>()
    private lateinit var processId: String
    private lateinit var scenario: ActivityScenario<TwoFaActivity>

    @After fun close() = server.close()

    private fun start(vararg options: String) {
        processId = TwoFaRoutes.create(server, phone, email, *options)
        EvtaTiaTwoFa.initTwoFaAnalyticsLogger(object : AnalyticsLogger {
            override fun onNewEvent(event: AnalyticsEvent) {
                events += event.eventName
            }
        })
        val config = Config(processId, server.url(), "token", true, 0)
        scenario = ActivityScenario.launchActivityForResult(
            EvtaTiaTwoFa.confirm(ApplicationProvider.getApplicationContext(), config)
        )
    }

    // Waits up to 10 seconds, letting Compose go idle before each check.
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        compose.waitForIdle()
        condition()
    }

    private fun waitFor(text: String) =
        until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    // Sends of one type as counted by the server; optInt gives 0 when there were none.
    private fun sends(type: String) =
        server.processes[processId]!!.getJSONObject("sends").optInt(type)

    private fun click(text: String) {
        // Waits for an enabled node, so that a button that is still disabled is not clicked.
        until { compose.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    private fun enter(code: String) {
        compose.onNode(hasSetTextAction()).performTextInput(code)
        click("Подтвердить")
    }

    private fun result(): Int {
        // Polls until the activity is finishing, then reads its result code.
        until {
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            finishing
        }
        return scenario.result.resultCode
    }

    @Test fun smsCodeFromOutboxConfirms() {
        start("SMS")
        waitFor("Код отправлен в SMS")
        enter(server.lastCode(phone))
        assertEquals(Activity.RESULT_OK, result())
        assertEquals(listOf("twoFaEnterSmsCode"), events)
    }

    @Test fun noOptionsConfirmAtOnce() {
        start()
        // With no options the process is expected to confirm without any input.
        assertEquals(Activity.RESULT_OK, result())
    }

    @Test fun wrongCodeShowsErrorAndStaysThenTooManySendsLeadToHelp() {
        start("EMAIL")
        waitFor("Код отправлен на почту")
        // A two-digit code is expected to show an error and keep the resumed code screen.
        enter("12")
        waitFor("Неверный код")
        compose.onNodeWithText("Введите код из письма").assertExists()
        assertEquals(Lifecycle.State.RESUMED, scenario.state)

        // Three resends open the help screen; going back from it shows the too-many-attempts
        // screen.
        repeat(3) { click("Отправить письмо ещё раз") }
        waitFor("Не приходит код?")
        click("Назад")
        waitFor("Слишком много попыток")
        assertEquals(3, sends("EMAIL"))
        click("Закрыть")
        assertEquals(Activity.RESULT_CANCELED, result())
    }

    @Test fun optionsOfferedInServerOrderAfterTooManyCalls() {
        start("PHONE_CALL", "SMS")
        waitFor("Ожидайте звонка")
        repeat(3) { click("Позвонить ещё раз") }
        // After three calls the next option in the server's order, SMS, is shown and sent once.
        waitFor("Код отправлен в SMS")
        assertEquals(1, sends("SMS"))
        assertEquals(listOf("twoFaCallAgain", "twoFaCallAgain", "twoFaCallAgain"), events)
    }

    @Test fun tooManyCallsWithNoOtherOptionStay() {
        start("PHONE_CALL")
        waitFor("Ожидайте звонка")
        // With no other option the call screen stays, and the code still confirms.
        repeat(3) { click("Позвонить ещё раз") }
        waitFor("Слишком много попыток")
        compose.onNodeWithText("Вам позвонят. Введите последние 4 цифры номера").assertExists()
        enter(server.lastCode(phone))
        assertEquals(Activity.RESULT_OK, result())
    }
}
