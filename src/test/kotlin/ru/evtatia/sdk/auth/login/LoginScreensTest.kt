/*
 * Runs the login screens inside a real NavHost backed by the SignInServer stub. The stub holds two
 * accounts that share one phone, and only the first of them has an email. start() opens a login
 * process before composing, so the host begins at the route mapped from that process. The
 * navigation actions record every route they receive but move the host only to account selection
 * and password entry; any other destination is checked through the recorded list. Two tests call
 * the interactors directly to pin down the expiry and retry rules.
 */
package ru.evtatia.sdk.auth.login

import androidx.compose.ui.test.*
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.compose.*
import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.login.impl.LoginEnterInteractorImpl
import ru.evtatia.sdk.auth.password.enter.PasswordEnter
import ru.evtatia.sdk.auth.password.enter.impl.PasswordEnterInteractorImpl
import ru.evtatia.sdk.auth.router.*
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.select.SelectAccount
import ru.evtatia.sdk.auth.select.impl.SelectAccountInteractorImpl
import ru.evtatia.sdk.auth.utils.ResourceMapper
import stub.signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class LoginScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val phone = "+79990000001"
    private val server = SignInServer().apply {
        accounts["a1"] = JSONObject().put("login", "ivan").put("phone", phone).put("password", "пароль1").put("email", "ivan@example.ru")
        accounts["a2"] = JSONObject().put("login", "ivan2").put("phone", phone).put("password", "пароль2")
    }
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))
    private val login = component.loginRepository
    private val routes = mutableListOf<AuthRoute>()

    @After fun close() = server.close()

    private fun start() {
        val config = Config(apiHost = server.url())
        // The process is started synchronously so the NavHost's start destination is known before
        // setContent runs.
        val first = runBlocking { login.start().getOrThrow() }
        val mapper = ProcessMapper()
        val resourceMapper = ResourceMapper(compose.activity)
        compose.setContent {
            val nav = rememberNavController()
            val actions = object : DefaultNavigationActions {
                override fun navigate(process: Process, currentRoute: AuthRoute) = go(mapper.toRoute(process))
                override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) = go(mapper.toRoute(registrationProcess))
                override fun back() { nav.popBackStack() }
                override fun cancelProcess() {}
                // A reset is recorded as an AuthLoading route and never navigates.
                override fun reset() = go(AuthRoute.AuthLoading())
                fun go(route: AuthRoute) {
                    routes += route
                    // Any other route, such as a finishing or confirmation step, is only kept in
                    // routes, because no composable is registered for it here.
                    if (route is AuthRoute.SelectAccount || route is AuthRoute.PasswordEnter) nav.navigate(route)
                }
            }
            // Typed routes with custom argument types need a KType-to-NavType entry for each of
            // those types; this entry is shared by the login entry screen and the password screen.
            val time = typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(false)
            NavHost(nav, mapper.toRoute(first)) {
                composable<AuthRoute.LoginEnter>(mapOf(time)) {
                    LoginEnterContent(ResultData(), config, resourceMapper, actions, nav, component)
                }
                composable<AuthRoute.SelectAccount>(mapOf(
                    typeOf<List<Account>>() to navTypeOf<List<Account>>(false),
                    typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(true),
                )) { SelectAccountContent(config, resourceMapper, actions, component) }
                composable<AuthRoute.PasswordEnter>(mapOf(time, typeOf<Account?>() to navTypeOf<Account?>(true))) {
                    PasswordEnterContent(config, ResultData(), resourceMapper, actions, component)
                }
            }
        }
    }

    private fun waitFor(text: String, matcher: SemanticsMatcher = hasText(text)) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // Waits for the button to be enabled as well as shown, since a click on a disabled button
        // would be ignored.
        waitFor(text, hasText(text) and isEnabled())
        compose.onNodeWithText(text).performClick()
    }

    /**
     * Replaces the whole text of the single editable node; a screen with more than one field would
     * make this lookup fail.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    private inline fun <reified T> last(): T {
        // reified lets the wait check the type of the newest recorded route, and waitForIdle runs
        // pending work between polls.
        compose.waitUntil(10_000) { compose.waitForIdle(); routes.lastOrNull() is T }
        return routes.last() as T
    }

    @Test fun loginOfOnePhoneThenItsAccountThenItsPassword() {
        start()
        type(phone)
        click("Далее")
        // Both accounts share the typed phone, so account selection appears and the second login
        // is chosen.
        click("ivan2")
        // This account has no email, so the recovery link starts an external mail intent rather
        // than a code step.
        click("Забыли пароль?")
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        assertEquals("mailto:support@evtatia.ru", shadowOf(compose.activity).nextStartedActivity.dataString)
        // The other account's password is rejected with a check-your-data message before the right
        // password is accepted.
        type("пароль1")
        click("Войти")
        waitFor("Проверьте введённые данные")
        type("пароль2")
        click("Войти")
        val token = last<AuthRoute.AuthFinishingSuccess>().accessToken
        // The success route must carry exactly the token the stub issued for the chosen account.
        assertEquals(server.accounts["a2"]!!.getString("token"), token)
    }

    @Test fun loginEnterShowsTheIllegalValueAndAnUnknownAccount() {
        start()
        // The space makes the login invalid on the client, while the unknown login entered after
        // it is refused by the server.
        type("ivan petrov")
        click("Далее")
        waitFor("В логине есть недопустимые символы")
        type("petr")
        click("Далее")
        waitFor("Аккаунт не найден")
    }

    @Test fun expiryIsByServerTimeAndItsVeryMomentHasExpired() = runBlocking {
        val now = OffsetDateTime.now()
        val clock = object : ServerTimeRepository {
            override suspend fun getCurrentDateTime() = now
        }
        val interactor = LoginEnterInteractorImpl(login, clock)
        // A moment equal to expireAt already counts as expired; one second later, the identifier
        // is submitted.
        assertEquals(LoginEnter.Action.Expired, interactor.checkExpiration("p", now))
        assertEquals(LoginEnter.Action.Submit("p"), interactor.checkExpiration("p", now.plusSeconds(1)))
        val select = SelectAccountInteractorImpl(login, component.enrollmentRepository, clock)
        // Account selection and password entry also show the expire dialog at that same boundary.
        assertEquals(SelectAccount.Effect.ShowExpireDialog, select.selectAccount("ivan", ProcessType.LOGIN, "p", now))
        assertEquals(PasswordEnter.Effect.ShowExpireDialog, PasswordEnterInteractorImpl(login, clock).enterPassword("пароль1", "p", now))
    }

    @Test fun processingRequestIsAskedAgainUpToFiveTimes() = runBlocking {
        val interactor = LoginEnterInteractorImpl(login, component.serverTimeRepository)
        // Marks a fresh process with a busy count on the stub before the identifier is entered.
        suspend fun busy(n: Int) = login.start().getOrThrow().processId.also { server.processes.getValue(it).put("busy", n) }
        // The test expects a count of four to end in success and a count of five to surface
        // ErrorProcessingRequest, which puts the retry limit between the two.
        assert(interactor.enterIdentifier("ivan", busy(4)) is LoginEnter.Action.EnterIdentifierSuccess)
        val failure = (interactor.enterIdentifier("ivan", busy(5)) as LoginEnter.Action.LoginEnterFailure).failure
        assert((failure as FeatureFailure).error is ErrorProcessingRequest)
    }

    @Test fun selectAccountMakesANewAccountAsARegistration() {
        start()
        type(phone)
        click("Далее")
        click("Создать новый аккаунт")
        // Creating a new account from the selection screen goes to phone entry as a registration,
        // not as a login.
        assertEquals(ProcessType.REGISTRATION, last<AuthRoute.PhoneEnter>().processType)
    }

    @Test fun passwordRecoverySendsACodeToTheEmail() {
        start()
        type("ivan")
        click("Далее")
        click("Забыли пароль?")
        // The account with an email gets a code sent there, and the screen's secret length must
        // match the code that was sent.
        assertEquals(last<AuthRoute.EmailConfirm>().secretLength, server.lastCode("ivan@example.ru").length)
    }
}
