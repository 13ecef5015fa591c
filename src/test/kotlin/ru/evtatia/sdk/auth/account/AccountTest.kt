/*
 * Compose UI tests of the account screens as a host opens them: EvtaTiaAccount.profile with an
 * access token, against a local SignInServer seeded with account a1 under token t1. They cover
 * showing the profile, changing the name, phone, email and password, binding and unbinding the
 * SBER social account, and EsiaActivity handing back its redirect. Assertions read the server's
 * accounts and processes directly. Steps that start another activity for result are completed by
 * polling for the started intent, updating the server and then delivering the result through the
 * Robolectric shadow.
 */
package ru.evtatia.sdk.auth.account

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider.SBER
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import stub.oauth.EsiaPortal
import stub.signin.SignInServer

@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server with a fresh a1.
     */
    private val server = SignInServer().apply {
        accounts["a1"] = JSONObject().put("login", "ivan").put("name", "Иван").put("phone", "+79990000001").put("token", "t1")
    }
    private lateinit var scenario: ActivityScenario<AccountEntryActivity>

    @After
    fun close() = server.close()

    /** The profile of the token's account, started as a host starts it. */
    private fun open(token: String) {
        // Listing SBER is what makes the profile offer the bind entry.
        val config = Config(apiHost = server.url(), accessToken = token, availableSocialAccounts = listOf(SBER))
        scenario = ActivityScenario.launchActivityForResult(EvtaTiaAccount.profile(ApplicationProvider.getApplicationContext(), config))
    }

    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        compose.onNodeWithText(text).performClick()
    }

    /**
     * getValue throws if a1 is missing instead of returning null.
     */
    private fun account() = server.accounts.getValue("a1")

    private fun result(): Instrumentation.ActivityResult {
        compose.waitUntil(10_000) {
            var finishing = false
            scenario.onActivity { finishing = it.isFinishing }
            finishing
        }
        return scenario.result
    }

    @Test
    fun profileShowsTheTokensAccountAndAnUnknownTokenCancels() {
        open("t1")
        waitFor("Имя: Иван")
        compose.onNodeWithText("Телефон: +79990000001").assertExists()
        compose.onNodeWithText("Почта: не указано").assertExists()
        compose.onNodeWithText("Привязать Сбер ID").assertExists()

        // An unknown token makes the profile finish cancelled, with a "failure" extra.
        open("t2")
        assertEquals(true, result().resultData.hasExtra("failure"))
        assertEquals(Activity.RESULT_CANCELED, result().resultCode)
    }

    @Test
    fun changedNameComesBackToTheProfileAndIsReturned() {
        open("t1")
        click("Изменить имя")
        waitFor("Иван")
        val field = compose.onNode(hasSetTextAction())
        field.performTextClearance()
        // An empty name cannot be saved; the padded " Пётр " is stored trimmed.
        compose.onNodeWithText("Сохранить").assertIsNotEnabled()
        field.performTextInput(" Пётр ")
        click("Сохранить")
        waitFor("Имя: Пётр")
        assertEquals("Пётр", account().getString("name"))

        click("Вернуться в приложение")
        assertEquals(Activity.RESULT_OK, result().resultCode)
        // The returned account carries the new name under the "userAccount" extra.
        val returned = result().resultData.getParcelableExtra<UserAccount>("userAccount")!!
        assertEquals("Пётр", returned.name)
    }

    @Test
    fun aPhoneChangeIsConfirmedThenOpensItsFirstStep() {
        open("t1")
        click("Изменить телефон")
        // The change has to be confirmed in a dialog before the server opens a process with change
        // set to "phone".
        click("Изменить")
        waitFor("Введите номер телефона")
        assertEquals("phone", server.processes.values.single().getString("change"))
        // Typed without the +7, so the number becomes +79990000002.
        compose.onNode(hasSetTextAction()).performTextInput("9990000002")
        click("Продолжить")
        confirmTwoFa()
        waitFor("Телефон: +79990000002")
        // The phone changes in place on a1; no new account is created.
        assertEquals(1, server.accounts.size)
    }

    @Test
    fun anEmailChangeEndsOnTheProfileAfterItsTwoFactorConfirm() {
        open("t1")
        click("Изменить почту")
        waitFor("Укажите почту")
        compose.onNode(hasSetTextAction()).performTextInput("ivan@example.ru")
        click("Продолжить")
        confirmTwoFa()
        waitFor("Почта: ivan@example.ru")
    }

    /** Confirms the started two-factor activity's process and hands its RESULT_OK back. */
    private fun confirmTwoFa() {
        // The two-factor activity is started for result asynchronously, so the test polls until
        // the intent appears.
        var twoFa: Intent? = null
        compose.waitUntil(10_000) {
            scenario.onActivity { twoFa = shadowOf(it).peekNextStartedActivityForResult()?.intent }
            twoFa != null
        }
        // Marks the process that has options as confirmed on the server before RESULT_OK is
        // delivered, so the app finds the process confirmed when it continues.
        server.processes.values.single { it.has("options") }.put("confirmed", true)
        scenario.onActivity { shadowOf(it).receiveResult(twoFa, Activity.RESULT_OK, Intent()) }
    }

    @Test
    fun aPasswordChangeEndsOnItsFinishScreen() {
        open("t1")
        click("Изменить пароль")
        click("Изменить")
        waitFor("Придумайте пароль")
        compose.onNode(hasSetTextAction()).performTextInput("Secret2024")
        click("Продолжить")
        waitFor("Пароль изменён")
        assertEquals("Secret2024", account().getString("password"))
    }

    @Test
    fun sberIdIsBoundByItsRedirectAndUnbound() {
        open("t1")
        click("Привязать Сбер ID")
        click("Продолжить")
        // The bind step starts SberIdActivity for result asynchronously, so the test polls for its
        // intent.
        var sberId: Intent? = null
        compose.waitUntil(10_000) {
            scenario.onActivity { sberId = shadowOf(it).peekNextStartedActivityForResult()?.intent }
            sberId != null
        }
        assertEquals(SberIdActivity::class.java.name, sberId!!.component!!.className)
        // The redirect must carry the same state as the server's process, so it is read from there
        // rather than invented.
        val state = server.processes.values.single { it.has("state") }.getString("state")
        scenario.onActivity {
            shadowOf(it).receiveResult(sberId, Activity.RESULT_OK, Intent().setData(Uri.parse("garranix://sberid?code=c1&state=$state")))
        }
        waitFor("Сбер ID привязан к аккаунту")
        // The server records the binding in the account's social object.
        assertEquals("{\"SBER\":true}", account().getJSONObject("social").toString())

        click("Готово")
        click("Отвязать Сбер ID")
        click("Отвязать")
        waitFor("Сбер ID отвязан")
        compose.onNodeWithText("Привязать Сбер ID").assertExists()
        // Unbinding leaves the social object empty, and the profile offers binding again.
        assertEquals(0, account().getJSONObject("social").length())
    }

    @Test
    fun esiaActivityOpensThePageAndHandsBackItsRedirect() {
        // The page URL carries state s1 and an encoded redirect URI.
        val page = "https://esia.gosuslugi.ru/?state=s1&redirect_uri=evtatia%3A%2F%2Fesia"
        val intent = EsiaActivity.createIntent(ApplicationProvider.getApplicationContext(), Config(""), EsiaOauthCodeParameters(page))
        val esia = Robolectric.buildActivity(EsiaActivity::class.java, intent).setup()
        // EsiaActivity opens the page as an intent whose data is the page URL; EsiaPortal answers
        // by starting the redirect.
        val opened = shadowOf(esia.get()).nextStartedActivity
        assertEquals(page, opened.dataString)
        val portal = Robolectric.buildActivity(EsiaPortal::class.java, opened).setup().get()
        val redirect = shadowOf(portal).nextStartedActivity.data!!
        // The redirect comes back as a new ACTION_VIEW intent, and the activity finishes with
        // RESULT_OK and the redirect data, so its state is still s1.
        esia.newIntent(Intent(Intent.ACTION_VIEW, redirect))
        compose.waitForIdle()
        assertEquals(Activity.RESULT_OK, shadowOf(esia.get()).resultCode)
        assertEquals("s1", shadowOf(esia.get()).resultIntent.data!!.getQueryParameter("state"))
    }
}
