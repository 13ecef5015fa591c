/*
 * Checks the rules of the loading, phone entry and phone confirmation view models without any UI,
 * by feeding them actions and reading their state and effect flows. Main is swapped for an
 * unconfined test dispatcher, so work launched on it runs while each action is being handled. Main
 * is restored after each test, and the stub is closed at the same time. Each model comes from the
 * component's factory and is cast to RuntimeViewModel for the action type under test. enterPhone
 * runs one complete phone entry against a stub process marked with a busy count.
 */
package ru.evtatia.sdk.auth.phone

import androidx.lifecycle.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.*
import org.junit.*
import org.junit.Assert.*
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.ProcessType.ENROLLMENT
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.api.enrollment.model.*
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.loading.AuthLoading
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Action.*
import ru.evtatia.sdk.march.RuntimeViewModel
import stub.signin.SignInServer

@OptIn(ExperimentalCoroutinesApi::class)
class PhoneRulesTest {
    private val server = SignInServer()
    private val component = AuthEntryActivityComponent(Config(server.url()))
    private val ru = CountryCallingCode("RU", "+7", "Россия")
    private val past = OffsetDateTime.now().minusMinutes(1)

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = server.close().also { Dispatchers.resetMain() }

    @Suppress("UNCHECKED_CAST")
    private fun <A> ViewModelProvider.Factory.model() = create(ViewModel::class.java) as RuntimeViewModel<Any, A, Any>

    /**
     * Builds a fresh phone entry model and hands it this LoadData as its first action.
     */
    private fun LoadData.sent() = component.phoneEnterViewModelFactory().model<PhoneEnter.Action>().also { it.handleAction(this) }

    private suspend fun enterPhone(busy: Int): Any {
        val id = component.enrollmentRepository.start().getOrThrow().processId
        server.processes.getValue(id).put("busy", busy)
        val model = LoadData(ru, ENROLLMENT, "9990001122", null).sent()
        model.handleAction(CheckExpiration(ENROLLMENT, id, null, "999 000-11-22"))
        // Returns the first effect, which is the outcome of checking and sending the phone.
        return model.effects.first()
    }

    @Test fun loadingStartsTheAskedProcessAndIsRetried() = runTest {
        var failures = 1
        // The first location request throws and the second returns nothing, so the first load
        // fails and the retry goes through.
        LocationProvider.initLocationService { if (failures-- > 0) error("нет геолокации") else null }
        val config = Config(server.url(), processType = Config.ProcessType.LOGIN)
        val model = AuthEntryActivityComponent(config).authLoadingViewModelFactory(config).model<AuthLoading.Action>()
        model.handleAction(AuthLoading.Action.Load)
        // A thrown location error surfaces as an Error state that carries a TechnicalFailure.
        assertTrue((model.states.first { it is AuthLoading.State.Error } as AuthLoading.State.Error).failure is TechnicalFailure)
        model.handleAction(AuthLoading.Action.Load)
        assertTrue((model.effects.first() as AuthLoading.Effect.ShowNextStep).process is LoginProcessEnterIdentifier)
        // Resets the shared location source so later tests do not start with this one.
        LocationProvider.initLocationService { null }
    }

    @Test fun loadDataTakesTheRouteNumberElseTheLastOneOfTheCountry() = runTest {
        suspend fun phone(route: String?, last: String?) = (LoadData(ru, ENROLLMENT, route, last).sent().states.first() as PhoneEnter.State.Content).phone
        // A number from the route wins over the last used one.
        assertEquals("9001112233", phone("9001112233", "+79990001122"))
        // Without a route number, a last number in the country's code is used with the code
        // removed, while one in another country's code leaves the field empty.
        assertEquals("9990001122", phone(null, "+79990001122"))
        assertEquals("", phone(null, "+375291112233"))

        val by = CountryCallingCode("BY", "+375", "Беларусь")
        val back = LoadData(ru, ENROLLMENT, null, null).sent()
        back.handleAction(PhoneEnter.Action.SelectCountry(by))
        back.handleAction(LoadData(ru, ENROLLMENT, null, "+79990001122"))
        // A country the user picked survives a later LoadData, and its field is not filled from a
        // last number in a different code.
        assertEquals(PhoneEnter.State.Content(by, ""), back.states.first())
    }

    @Test fun phoneChecksExpiryAndRetriesWhileServerIsBusy() = runTest {
        val expired = LoadData(ru, ENROLLMENT, null, null).sent()
        expired.handleAction(CheckExpiration(ENROLLMENT, "process0", past, "9990001122"))
        assertEquals(PhoneEnter.Effect.ShowExpireDialog, expired.effects.first())

        val next = enterPhone(4) as PhoneEnter.Effect.ShowNextStep
        assertTrue(next.process is EnrollmentProcessConfirmPhone)
        // The busy boundary matches login: four busy answers still lead to the next step, and five
        // give ErrorProcessingRequest.
        assertTrue(((enterPhone(5) as PhoneEnter.Effect.ShowError).failure as FeatureFailure).error is ErrorProcessingRequest)
    }

    @Test fun codeGoesWhenWholeAndAWrongOneIsCleared() = runTest {
        val step = (enterPhone(0) as PhoneEnter.Effect.ShowNextStep).process as EnrollmentProcessConfirmPhone
        val code = server.lastCode(step.phone)
        val model = component.phoneConfirmViewModelFactory().model<PhoneConfirm.Action>()
        // 6 is passed as the code length, and shorter input only updates the state.
        fun type(text: String, expireAt: OffsetDateTime = step.expireAt.value) =
            model.handleAction(PhoneConfirm.Action.CodeChanged(text, 6, ENROLLMENT, step.processId, expireAt))
        suspend fun failure() = (model.effects.first() as PhoneConfirm.Effect.ShowFailure).failure

        type(code.take(5))
        assertEquals(PhoneConfirm.State(code.take(5)), model.states.first())
        type(code, past)
        assertEquals(PhoneConfirm.Effect.ShowExpireDialog, model.effects.first())
        // Raises each digit by one and wraps nine to zero, so "129" becomes "230": the code keeps
        // its length, but every digit is wrong.
        type(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        assertTrue(failure() is IllegalParametersFailure)
        // A rejected code clears the field.
        assertEquals(PhoneConfirm.State(), model.states.first())
        model.handleAction(PhoneConfirm.Action.Retry(ENROLLMENT, step.processId))
        // Asking for a new code straight away is refused with ErrorWaitConfirmation.
        assertTrue((failure() as FeatureFailure).error is ErrorWaitConfirmation)
        type(code)
        assertTrue((model.effects.first() as PhoneConfirm.Effect.ShowNextStep).process is EnrollmentProcessCreatePassword)
    }
}
