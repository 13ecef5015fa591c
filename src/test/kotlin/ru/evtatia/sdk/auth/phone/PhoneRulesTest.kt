package ru.evtatia.sdk.auth.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.LocationProvider
import ru.evtatia.sdk.auth.api.ProcessType.ENROLLMENT
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessAcceptTerms
import ru.evtatia.sdk.auth.api.enrollment.model.EnrollmentProcessConfirmPhone
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.loading.AuthLoading
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter
import ru.evtatia.sdk.march.RuntimeViewModel
import stub.signin.SignInServer

@OptIn(ExperimentalCoroutinesApi::class)
class PhoneRulesTest {
    private val server = SignInServer()
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))
    private val ru = CountryCallingCode("RU", "+7", "Россия")
    private val past = OffsetDateTime.now().minusMinutes(1)

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() {
        Dispatchers.resetMain()
        server.close()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <S, A, E> ViewModelProvider.Factory.model() = create(ViewModel::class.java) as RuntimeViewModel<S, A, E>

    private fun phoneEnter() = component.phoneEnterViewModelFactory().model<PhoneEnter.State, PhoneEnter.Action, PhoneEnter.Effect>()

    private fun PhoneEnter.Action.sent() = phoneEnter().also { it.handleAction(this) }

    private suspend fun enterPhone(busy: Int): PhoneEnter.Effect {
        val id = component.enrollmentRepository.start().getOrThrow().processId
        server.processes.getValue(id).put("busy", busy)
        val model = PhoneEnter.Action.LoadData(ru, ENROLLMENT, "9990001122", null).sent()
        model.handleAction(PhoneEnter.Action.CheckExpiration(ENROLLMENT, id, null, "999 000-11-22"))
        return model.effects.first()
    }

    @Test fun loadingStartsTheConfiguredProcessAndIsRetriedAfterAFailure() = runTest {
        var failures = 1
        LocationProvider.initLocationService { if (failures-- > 0) error("нет геолокации") else null }
        val config = Config(server.url(), processType = Config.ProcessType.LOGIN)
        val model = AuthEntryActivityComponent(config).authLoadingViewModelFactory(config)
            .model<AuthLoading.State, AuthLoading.Action, AuthLoading.Effect>()
        model.handleAction(AuthLoading.Action.Load)
        assertTrue((model.states.first { it != AuthLoading.State.Progress } as AuthLoading.State.Error).failure is TechnicalFailure)
        model.handleAction(AuthLoading.Action.Load)
        assertTrue((model.effects.first() as AuthLoading.Effect.ShowNextStep).process is LoginProcessEnterIdentifier)
        LocationProvider.initLocationService { null }
    }

    @Test fun loadDataTakesTheRoutesNumberElseTheLastOneOfTheChosenCountry() = runTest {
        suspend fun phone(route: String?, last: String?) =
            (PhoneEnter.Action.LoadData(ru, ENROLLMENT, route, last).sent().states.first() as PhoneEnter.State.Content).phone
        assertEquals("9001112233", phone("9001112233", "+79990001122"))
        assertEquals("9990001122", phone(null, "+79990001122"))
        assertEquals("", phone(null, "+375291112233"))

        val by = CountryCallingCode("BY", "+375", "Беларусь")
        val back = PhoneEnter.Action.LoadData(ru, ENROLLMENT, null, null).sent()
        back.handleAction(PhoneEnter.Action.SelectCountry(by))
        back.handleAction(PhoneEnter.Action.LoadData(ru, ENROLLMENT, null, "+79990001122"))
        assertEquals(PhoneEnter.State.Content(by, ""), back.states.first())
    }

    @Test fun phoneIsCheckedForExpiryAndAskedAgainWhileTheServerIsBusy() = runTest {
        val expired = PhoneEnter.Action.LoadData(ru, ENROLLMENT, null, null).sent()
        expired.handleAction(PhoneEnter.Action.CheckExpiration(ENROLLMENT, "process0", past, "9990001122"))
        assertEquals(PhoneEnter.Effect.ShowExpireDialog, expired.effects.first())
        assertTrue(server.accounts.isEmpty())

        val next = enterPhone(busy = 4) as PhoneEnter.Effect.ShowNextStep
        assertTrue(next.process is EnrollmentProcessConfirmPhone)
        assertEquals("+79990001122", next.phone)
        val error = (enterPhone(busy = 5) as PhoneEnter.Effect.ShowError).failure as FeatureFailure
        assertTrue(error.error is ErrorProcessingRequest)
    }

    @Test fun codeGoesOnceWholeAndAWrongOneIsCleared() = runTest {
        val step = (enterPhone(busy = 0) as PhoneEnter.Effect.ShowNextStep).process as EnrollmentProcessConfirmPhone
        val code = server.lastCode(step.phone)
        val model = component.phoneConfirmViewModelFactory().model<PhoneConfirm.State, PhoneConfirm.Action, PhoneConfirm.Effect>()
        fun type(text: String, expireAt: OffsetDateTime = step.expireAt.value) =
            model.handleAction(PhoneConfirm.Action.CodeChanged(text, 6, ENROLLMENT, step.processId, expireAt))

        type(code.take(5))
        assertEquals(PhoneConfirm.State(code.take(5)), model.states.first())
        type(code, past)
        assertEquals(PhoneConfirm.Effect.ShowExpireDialog, model.effects.first())
        type(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        assertTrue((model.effects.first() as PhoneConfirm.Effect.ShowFailure).failure is IllegalParametersFailure)
        assertEquals(PhoneConfirm.State(), model.states.first())
        model.handleAction(PhoneConfirm.Action.Retry(ENROLLMENT, step.processId))
        assertTrue(((model.effects.first() as PhoneConfirm.Effect.ShowFailure).failure as FeatureFailure).error is ErrorWaitConfirmation)
        type(server.lastCode(step.phone))
        assertTrue((model.effects.first() as PhoneConfirm.Effect.ShowNextStep).process is EnrollmentProcessAcceptTerms)
    }
}
