package ru.evtatia.sdk.auth.steps

import androidx.lifecycle.ViewModelProvider
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.*
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.AcceptTerms
import ru.evtatia.sdk.auth.acceptTerms.impl.*
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.enrollment.model.*
import ru.evtatia.sdk.auth.api.login.method.*
import ru.evtatia.sdk.auth.api.login.model.*
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.email.confirm.*
import ru.evtatia.sdk.auth.email.enter.EmailEnter
import ru.evtatia.sdk.auth.email.enter.impl.*
import ru.evtatia.sdk.auth.password.create.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.march.RuntimeViewModel
import stub.signin.SignInServer

/** The e-mail, e-mail code, new password and terms steps, each against the sign-in server stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class SignUpStepsTest {
    private val email = "ivan@example.ru"
    private val server = SignInServer().apply { accounts["a1"] = JSONObject().put("login", "ivan").put("email", email) }
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() {
        Dispatchers.resetMain()
        server.close()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <S, A, E> model(factory: ViewModelProvider.Factory) = factory.create(RuntimeViewModel::class.java) as RuntimeViewModel<S, A, E>

    /** A process of a1 the server keeps at step, live for minutes more. */
    private fun at(step: String, minutes: Long = 10): String {
        val id = server.newId("p")
        val expireAt = java.time.OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).toString()
        server.processes[id] = JSONObject().put("processId", id).put("processType", step.substringBefore('.'))
            .put("step", step).put("account", "a1").put("expireAt", expireAt)
        return id
    }

    @Test fun emailEnter_wellFormedEmailOfLiveProcessGoesToItsTwoFactorStep() = runTest {
        val model = model<EmailEnter.State, EmailEnter.Action, EmailEnter.Effect>(EmailEnterViewModelFactory(
            EmailEnterInteractorImpl(component.registrationRepository, component.serverTimeRepository), null))
        val id = at("registration.enterEmail")
        model.handleAction(EmailEnter.Action.ChangeEmail("new@example"))
        model.handleAction(EmailEnter.Action.CheckExpiration(ProcessType.REGISTRATION, id, null))
        assertTrue((model.states.first() as EmailEnter.State.Content).failure is IllegalParametersFailure)

        model.handleAction(EmailEnter.Action.ChangeEmail("new@example.ru"))
        model.handleAction(EmailEnter.Action.CheckExpiration(ProcessType.REGISTRATION, id, OffsetDateTime.now().minusSeconds(1)))
        assertEquals(EmailEnter.Effect.ShowExpireDialog, model.effects.first())

        model.handleAction(EmailEnter.Action.CheckExpiration(ProcessType.REGISTRATION, id, null))
        val twoFa = (model.effects.first() as EmailEnter.Effect.ShowNextRegistrationStep).process as RegistrationProcess.Require2faEmail
        assertEquals("new@example.ru", server.processes[twoFa.authProcessId]!!.getString("email"))

        server.processes[twoFa.authProcessId]!!.put("confirmed", true)
        model.handleAction(EmailEnter.Action.ConfirmEmail(id))
        val next = (model.effects.first() as EmailEnter.Effect.ShowNextRegistrationStep).process
        assertEquals(AuthRoute.PasswordCreate(ProcessType.REGISTRATION, id, next.expireAt), ProcessMapper().toRoute(next))
    }

    @Test fun emailConfirm_wrongCodeIsClearedTheSentOneSignsIn() = runTest {
        val login = component.loginRepository
        val id = login.start().getOrThrow().processId
        val step = (login.enterIdentifier(id, LoginEnterIdentifierRequest(email)).getOrThrow() as LoginEnterIdentifierSuccessResponse)
            .process as LoginProcessConfirmEmail
        val model = model<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>(
            EmailConfirmViewModelFactory(EmailConfirmInteractorImpl(login), step.nextResendFrom.value))
        val code = server.lastCode(email)
        model.handleAction(EmailConfirm.Action.CodeChanged(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""), 6, id))
        val wrong = (model.effects.first() as EmailConfirm.Effect.ShowFailure).failure as IllegalParametersFailure
        assertEquals(listOf("code") to "", wrong.parameterNames to model.states.first().code)

        model.handleAction(EmailConfirm.Action.CodeChanged(code, 6, id))
        val success = (model.effects.first() as EmailConfirm.Effect.ShowNextStep).process as LoginProcessSuccess
        assertEquals(server.accounts["a1"]!!.getString("token"), success.accessToken)
    }

    @Test fun emailConfirm_newCodeOnlyFromNextResendFrom() = runTest {
        var sent = 0
        val interactor = object : EmailConfirmInteractor {
            override suspend fun confirm(processId: String, code: String) = error("not asked")
            override suspend fun resend(processId: String) = Result.success(OffsetDateTime.now().plusMinutes((++sent).toLong()))
        }
        val early = model<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>(
            EmailConfirmViewModelFactory(interactor, OffsetDateTime.now().plusMinutes(1)))
        early.handleAction(EmailConfirm.Action.Resend("p"))
        assertEquals(0, sent)

        val due = model<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>(EmailConfirmViewModelFactory(interactor, OffsetDateTime.now()))
        due.handleAction(EmailConfirm.Action.Resend("p"))
        assertEquals(1, sent)
        assertTrue(due.states.first().nextResendFrom.isAfter(OffsetDateTime.now()))
    }

    @Test fun passwordCreate_onlyAPasswordKeepingEveryRuleIsSent() = runTest {
        assertEquals(listOf(PasswordCreate.Rule.LENGTH, PasswordCreate.Rule.DIGIT, PasswordCreate.Rule.CASE),
            PasswordCreate.Rule.entries.filterNot { it.holds("abc") })
        assertEquals(listOf(PasswordCreate.Rule.CASE, PasswordCreate.Rule.SYMBOLS), PasswordCreate.Rule.entries.filterNot { it.holds("пароль 2024") })
        val model = model<PasswordCreate.State, PasswordCreate.Action, PasswordCreate.Effect>(
            PasswordCreateViewModelFactory(PasswordCreateInteractorImpl(component.enrollmentRepository, component.registrationRepository)))
        val id = at("enrollment.createPassword")
        model.handleAction(PasswordCreate.Action.ChangePassword("secret2024"))
        model.handleAction(PasswordCreate.Action.Continue(ProcessType.ENROLLMENT, id))
        model.handleAction(PasswordCreate.Action.ChangePassword("Secret2024"))
        model.handleAction(PasswordCreate.Action.Continue(ProcessType.ENROLLMENT, id))
        val next = (model.effects.first() as PasswordCreate.Effect.ShowNextStep).process
        assertTrue(next is EnrollmentProcessAcceptTerms)
        assertEquals("Secret2024", server.accounts["a1"]!!.getString("password"))
    }

    @Test fun acceptTerms_acceptedTermsMoveOnAnExpiredProcessAsksToStartOver() = runTest {
        fun model() = model<AcceptTerms.State, AcceptTerms.Action, AcceptTerms.Effect>(
            AcceptTermsViewModelFactory(AcceptTermsInteractorImpl(component.enrollmentRepository), null))
        val id = at("enrollment.acceptTerms")
        server.processes[id]!!.put("busy", 1)
        val accepting = model()
        accepting.handleAction(AcceptTerms.Action.Accept(id))
        val success = (accepting.effects.first() as AcceptTerms.Effect.ShowNextStep).process as EnrollmentProcessSuccess
        assertEquals(server.accounts["a1"]!!.getString("token"), success.accessToken)

        val late = model()
        late.handleAction(AcceptTerms.Action.Accept(at("enrollment.acceptTerms", minutes = -1)))
        assertEquals(AcceptTerms.Effect.ShowExpireDialog, late.effects.first())
    }
}
