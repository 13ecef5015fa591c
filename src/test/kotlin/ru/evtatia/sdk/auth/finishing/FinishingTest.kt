/*
 * Tests the screens that end a sign-in: success, failure with support contacts, and an OAuth
 * account that was not found. Each controller is composed directly around a view model built from
 * its factory. There is no real nav host; RecordingNavigation collects every navigation request in
 * one list, so a test can assert on the order and kind of the calls. Robolectric records the
 * activities a screen starts, and that is how the support intents are checked. The SignInServer
 * stub starts empty and is closed after each test.
 */
package ru.evtatia.sdk.auth.finishing

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessEnterPhone
import ru.evtatia.sdk.auth.api.model.ErrorAccountNotFound
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureController
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessInteractorImpl
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessViewModelFactory
import ru.evtatia.sdk.auth.finishing.success.presentation.AuthFinishingSuccessController
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundInteractorImpl
import ru.evtatia.sdk.auth.oauth.notFound.impl.OauthNotFoundViewModelFactory
import ru.evtatia.sdk.auth.oauth.notFound.presentation.OauthNotFoundController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel
import stub.signin.SignInServer

/** Keeps what a screen asked of its nav host: the processes shown, "back", "cancel" and "reset". */
class RecordingNavigation : DefaultNavigationActions {
    /**
     * Processes are stored as objects and the other actions as fixed strings, in the order they
     * were requested.
     */
    val calls = mutableListOf<Any>()
    override fun navigate(process: Process, currentRoute: AuthRoute) { calls += process }
    override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) { calls += registrationProcess }
    override fun back() { calls += "back" }
    override fun cancelProcess() { calls += "cancel" }
    override fun reset() { calls += "reset" }
}

/**
 * Creates the view model through the factory and casts it to RuntimeViewModel with the caller's
 * type arguments. The cast is unchecked, so wrong type arguments only fail at the point where a
 * state, action or effect is used.
 */
@Suppress("UNCHECKED_CAST")
fun <S, A, E> model(factory: ViewModelProvider.Factory) = factory.create(RuntimeViewModel::class.java) as RuntimeViewModel<S, A, E>

@RunWith(AndroidJUnit4::class)
class FinishingTest {
    @get:Rule val compose = createComposeRule()
    private val server = SignInServer()
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))
    private val mapper = ResourceMapper(ApplicationProvider.getApplicationContext())
    private val navigation = RecordingNavigation()
    private val calls = navigation.calls

    @After fun close() = server.close()

    /** Lets the main looper run the answers that came back until the condition holds. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Waiting for idle on each poll lets pending work settle before the condition is read
        // again, and the whole wait gives up after ten seconds.
        compose.waitForIdle()
        condition()
    }

    private fun shows(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // Waiting first keeps the click from failing on a node that only appears once an answer
        // has arrived.
        shows(text)
        compose.onNodeWithText(text).performClick()
    }

    /** The token's account comes with it through the whole sign-in (SignInTest); here none can be had. */
    @Test fun anAccountThatCannotBeHadLeavesTheTokenAlone() {
        // This stays null until the success callback fires, so the wait below ends on the callback
        // rather than on a timeout.
        var result: Pair<String, UserAccount?>? = null
        compose.setContent {
            AuthFinishingSuccessController(
                model(AuthFinishingSuccessViewModelFactory(AuthFinishingSuccessInteractorImpl(component.userAccountRepository), null)),
                AuthRoute.AuthFinishingSuccess(ProcessType.ENROLLMENT, "token2"),
            ) { accessToken, account -> result = accessToken to account }
        }
        // The stub holds no accounts here, so the callback is expected to deliver the token with a
        // null account instead of failing.
        until { result != null }
        assertEquals("token2" to null, result)
    }

    @Test fun supportIsCalledOrWrittenToInThePhonesOwnApps() {
        compose.setContent {
            AuthFinishingFailureController(
                model(AuthFinishingFailureViewModelFactory(true)), "88005550000", "help@example.ru", "Напишите в поддержку", navigation,
            )
        }
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Each support choice is reached through the support button, and then the Robolectric
        // shadow returns the next intent the screen started.
        fun open(contacts: String): Intent {
            click("Написать в поддержку")
            click(contacts)
            compose.waitForIdle()
            return started.nextStartedActivity
        }
        val dial = open("Позвонить 88005550000")
        assertEquals(Intent.ACTION_DIAL to "tel:88005550000", dial.action to dial.dataString)
        val mail = open("Написать на почту")
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@example.ru", mail.action to mail.dataString)
        // Only the acknowledge button navigates: a list holding just "reset" shows that neither
        // contact choice recorded a navigation call.
        click("Понятно")
        compose.waitForIdle()
        assertEquals(listOf("reset"), calls)
    }

    @Test fun oauthNotFoundGoesOnByPhoneOrBack() {
        val route = AuthRoute.OauthNotFound(ErrorAccountNotFound)
        compose.setContent {
            OauthNotFoundController(
                model(OauthNotFoundViewModelFactory(OauthNotFoundInteractorImpl(component.enrollmentRepository))),
                route, RemoteConfig(sberIdUnboundDialogText = "Сбер ID ещё не привязан"), mapper, navigation,
            )
        }
        compose.onNodeWithText("Аккаунт не найден").assertExists()
        compose.onNodeWithText("Сбер ID ещё не привязан").assertExists()
        click("Продолжить по номеру телефона")
        // Continuing by phone needs a server round trip, so the test waits until a process has
        // been recorded.
        until { calls.isNotEmpty() }
        // The first call is the enrollment process the screen started, and the stub's record of it
        // must carry the enrollment process type.
        assertEquals("enrollment", server.processes.getValue((calls[0] as EnrollmentProcessEnterPhone).processId).get("processType"))
        click("Назад")
        // Back follows at index 1, after the process.
        assertEquals("back", calls[1])
    }
}
