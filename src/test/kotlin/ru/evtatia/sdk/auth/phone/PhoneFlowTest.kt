/*
 * Walks the phone enrollment screens end to end against the SignInServer stub: loading, phone
 * entry, code confirmation, and arrival at password creation. The nav host starts at loading and
 * moves only through navigate(process), which maps each server process to its route; the other
 * navigation actions do nothing. All screens share one ResultData, which is where the entered
 * phone is read back at the end. Password creation is only a text placeholder, so when that text
 * appears, confirmation has succeeded.
 */
package ru.evtatia.sdk.auth.phone

import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.compose.*
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlin.reflect.typeOf
import org.junit.*
import org.junit.runner.RunWith
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime as Time
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.model.CountryCallingCode as Code
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.*
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper
import stub.signin.SignInServer

@RunWith(AndroidJUnit4::class)
class PhoneFlowTest {
    @get:Rule val compose = createComposeRule()
    private val server = SignInServer()

    @After fun close() = server.close()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun numberThenCodeFromTheOutboxOpenTheNextStep() {
        val config = Config(server.url())
        val component = AuthEntryActivityComponent(config)
        val data = ResultData()
        compose.setContent {
            val context = LocalContext.current
            val mapper = ResourceMapper(context)
            val nav = rememberNavController()
            val actions = object : DefaultNavigationActions {
                override fun navigate(process: Process, currentRoute: AuthRoute) = nav.navigate(ProcessMapper().toRoute(process))
                override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) = Unit
                override fun back() = Unit
                override fun cancelProcess() = Unit
                override fun reset() = Unit
            }
            NavHost(nav, AuthRoute.AuthLoading()) {
                composable<AuthRoute.AuthLoading> { LoadingContent(config, data, mapper, actions, component) }
                composable<AuthRoute.PhoneEnter>(
                    mapOf(typeOf<List<Code>>() to navTypeOf<List<Code>>(), typeOf<Code?>() to navTypeOf<Code?>(), typeOf<Time?>() to navTypeOf<Time?>())
                ) { PhoneEnterContent(data, config, mapper, actions, nav, component) }
                composable<AuthRoute.PhoneConfirm>(mapOf(typeOf<Time>() to navTypeOf<Time>())) {
                    PhoneConfirmContent(data, config, mapper, actions, nav, context, component)
                }
                composable<AuthRoute.PasswordCreate>(mapOf(typeOf<Time?>() to navTypeOf<Time?>(true))) { Text("Пароль") }
            }
        }
        // The country row appears once loading has moved on to phone entry.
        waitFor("Россия +7")
        // Ten local digits are typed, and the confirm screen then shows them joined to the country
        // code.
        compose.onNode(hasSetTextAction()).performTextInput("9990001122")
        compose.onNodeWithText("Продолжить").performClick()
        waitFor("Введите код из SMS на +79990001122")
        // The code is read from the stub's record of what it sent to that number, so no real
        // message is involved.
        compose.onNode(hasSetTextAction()).performTextInput(server.lastCode("+79990001122"))
        waitFor("Пароль")
        // The shared result data keeps the full number, including its country code.
        Assert.assertEquals("+79990001122", data.phone)
    }
}
