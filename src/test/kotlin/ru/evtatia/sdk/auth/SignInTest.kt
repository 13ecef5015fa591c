/*
 * Compose UI tests of the sign-in flow as a host starts it: the intent from EvtaTiaAuth.auth,
 * launched for result against a local SignInServer. Each test drives the screens by their visible
 * texts, reads codes and accounts from the server's state, and reads the activity result once the
 * activity is finishing. Analytics event names are collected into events through the logger
 * registered at start.
 */
package ru.evtatia.sdk.auth

import android.app.Activity
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import stub.signin.SignInServer

/** The sign-in as the host starts it: EvtaTiaAuth.auth against the sign-in server stand-in. */
@RunWith(AndroidJUnit4::class)
class SignInTest {
    /**
     * An empty compose rule is used because ActivityScenario launches the activity itself; the
     * rule only finds and drives its nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val server = SignInServer()
    private val phone = "+79990001122"
    private lateinit var scenario: ActivityScenario<AuthEntryActivity>

    private val events = mutableListOf<String>()

    /**
     * Each test starts with the default config and waits for the country selector of the phone
     * step.
     */
    @Before fun start() = start(Config(server.url()), "Россия +7")

    private fun start(config: Config, first: String) {
        // The logger is registered before the launch, so events from the first screen are
        // captured.
        EvtaTiaAuth.initAuthAnalyticsLogger { events += it.eventName }
        scenario = ActivityScenario.launchActivityForResult(EvtaTiaAuth.auth(ApplicationProvider.getApplicationContext(), config))
        shows(first)
    }

    @After fun close() = server.close()

    /**
     * waitUntil polls the semantics tree and fails after 10 s if no node has the text.
     */
    private fun shows(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Screens load asynchronously, so the click waits for the text to appear first.
     */
    private fun click(text: String) = shows(text).also { compose.onNodeWithText(text).performClick() }

    /**
     * Targets the single node on screen that accepts text; this fails if there is none or more
     * than one.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /**
     * The result exists only once the activity finishes, so the function waits for isFinishing
     * first.
     */
    private fun result() = compose.waitUntil(10_000) { var done = false; scenario.onActivity { done = it.isFinishing }; done }.let { scenario.result }

    private fun enterPhone() {
        // The +7 country code is already selected, so only "9990001122" is typed.
        type(phone.removePrefix("+7"))
        click("Продолжить")
        shows("Введите код из SMS на $phone")
    }

    private fun enterPhoneAndCode() {
        enterPhone()
        // lastCode is the code the server sent to this phone; typing it is enough to move on, with
        // no button press.
        type(server.lastCode(phone))
        shows("Придумайте пароль")
    }

    @Test fun aNewUserSignsUpAndGetsATokenAndAccount() {
        enterPhoneAndCode()
        type("Secret2024")
        click("Продолжить")
        click("Принять и продолжить")
        val result = result()
        // single asserts that the sign-up created exactly one account.
        val (id, account) = server.accounts.entries.single()
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(account.getString("token"), result.resultData.getStringExtra(EvtaTiaAuth.EXTRA_ACCESS_TOKEN))
        assertEquals(UserAccount(id, phone = phone), result.resultData.getParcelableExtra<UserAccount>(EvtaTiaAuth.EXTRA_USER_ACCOUNT))
        assertEquals("Secret2024", account.getString("password"))
        assert("enrollmentConfirmPhoneScreen" in events)
    }

    @Test fun anExpiredProcessStartsOverFromLoading() {
        enterPhoneAndCode()
        // An expiry in the past makes the server treat the process as expired, so the next step
        // offers to start over, and starting over creates a second process.
        server.processes.values.single().put("expireAt", "2000-01-01T00:00Z")
        type("Secret2024")
        click("Продолжить")
        click("Начать заново")
        shows("Россия +7")
        assertEquals(2, server.processes.size)
    }

    @Test fun backStepsBackAndSystemBackOnTheFirstStepCancels() {
        enterPhone()
        click("Назад")
        shows("Россия +7")
        // System back on the first step cancels the flow instead of going back.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(Activity.RESULT_CANCELED, result().resultCode)
    }

    @Test fun anUnknownLoginWithAutoEnrollmentGoesOnToThePhoneStep() {
        scenario.close()
        // The default launch is closed first; a LOGIN config with auto-enrollment opens on the
        // login step, and an unknown login moves on to the phone step.
        start(Config(server.url(), processType = Config.ProcessType.LOGIN, enableAutoEnrollment = true), "Далее")
        type("newbie2025")
        click("Далее")
        shows("Россия +7")
    }

    @Test fun aKnownPhoneSignsInItsAccountOrOffersTheChoiceOfSeveral() {
        server.accounts["a1"] = JSONObject().put("login", "ivan").put("phone", phone).put("password", "OldPass77")
        enterPhone()
        type(server.lastCode(phone))
        // A phone with one account signs straight into it after the code and returns that
        // account's token without changing its password.
        val token = result().resultData.getStringExtra(EvtaTiaAuth.EXTRA_ACCESS_TOKEN)
        assertEquals(server.accounts["a1"]!!.getString("token"), token)
        assertEquals("OldPass77", server.accounts["a1"]!!.getString("password"))
        // A second account with the same phone makes the flow offer a choice between the accounts
        // instead of signing in directly.
        server.accounts["a2"] = JSONObject().put("login", "ivan2").put("phone", phone)
        scenario.close()
        start(Config(server.url()), "Россия +7")
        enterPhone()
        type(server.lastCode(phone))
        click("ivan2")
        assertEquals(UserAccount("a2", phone = phone), result().resultData.getParcelableExtra<UserAccount>(EvtaTiaAuth.EXTRA_USER_ACCOUNT))
    }
}
