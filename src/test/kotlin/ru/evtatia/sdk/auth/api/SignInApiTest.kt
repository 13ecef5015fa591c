/*
 * Drives the login API against the in-process SignInServer stub and checks both what the client
 * sends and what it makes of the answers. JUnit builds a new instance for each test, so every test
 * gets a stub seeded with one account, and the stub is closed after it. Each test starts a login
 * process first, because entering an identifier needs that processId. A refusal from the server
 * comes back as a successful Result holding an error response, while a transport failure comes
 * back as the Result's exception.
 */
package ru.evtatia.sdk.auth.api

import android.location.Location
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.login.method.*
import ru.evtatia.sdk.auth.api.login.model.LoginProcessConfirmPhone
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.router.*
import stub.signin.SignInServer

class SignInApiTest {
    private val server = SignInServer().apply {
        accounts["a1"] = JSONObject().put("login", "ivan").put("phone", "+79990000001")
    }
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))
    private val login = component.loginRepository

    @After fun close() = server.close()

    private suspend fun enter(processId: String, value: String) =
        login.enterIdentifier(processId, LoginEnterIdentifierRequest(value))

    @Test fun loginProcessStartsAndGoesToTheStepTheServerNames() = runBlocking {
        // The fixed location goes out with the start request, and the stub stores it as
        // "latitude,longitude", which here is "55.75,37.62".
        LocationProvider.initLocationService { Location("gps").apply { latitude = 55.75; longitude = 37.62 } }
        val process = login.start().getOrThrow()
        assertEquals("55.75,37.62", server.processes.getValue(process.processId).getString("location"))
        assertEquals(AuthRoute.LoginEnter::class, ProcessMapper().toRoute(process)::class)
        assertTrue(process.expireAt.value.isAfter(component.serverTimeRepository.getCurrentDateTime()))

        val confirm = (enter(process.processId, "ivan").getOrThrow() as LoginEnterIdentifierSuccessResponse).process
        confirm as LoginProcessConfirmPhone
        assertEquals("+79990000001", confirm.phone)
        // The secret length the server announces must match the length of the code the stub
        // actually sent to that phone.
        assertEquals(confirm.secretLength, server.lastCode(confirm.phone).length)
        assertEquals(AuthRoute.PhoneConfirm::class, ProcessMapper().toRoute(confirm)::class)
    }

    @Test fun serverErrorsBecomeTheirFailures() = runBlocking {
        val processId = login.start().getOrThrow().processId

        // An unknown login and a blank value both come back as error responses, and toFailure
        // turns each one into its own failure type.
        val unknown = (enter(processId, "petr").getOrThrow() as LoginEnterIdentifierErrorResponse).error.toFailure()
        assertEquals(ErrorAccountNotFound, (unknown as FeatureFailure).error)
        val blank = (enter(processId, " ").getOrThrow() as LoginEnterIdentifierErrorResponse).error.toFailure()
        assertEquals(listOf("value"), (blank as IllegalParametersFailure).parameterNames)

        // After the stub is closed, the next call fails in transport, and the test expects that to
        // surface as a TechnicalFailure in the Result rather than as an error response.
        server.close()
        assertTrue(enter(processId, "ivan").exceptionOrNull() is TechnicalFailure)
    }
}
