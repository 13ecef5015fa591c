/*
 * Drives the e-mail entry, e-mail code, password creation and terms view models, built through
 * their factories, against a local SignInServer that the component's repositories reach through
 * apiHost. Tests seed processes by writing the server's maps, send actions with handleAction, then
 * check the first value of states or effects together with what the server stored for account a1.
 * Main is replaced by an unconfined test dispatcher around each test.
 */
package ru.evtatia.sdk.auth.steps

import androidx.lifecycle.ViewModelProvider
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.acceptTerms.*
import ru.evtatia.sdk.auth.acceptTerms.impl.*
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.enrollment.model.*
import ru.evtatia.sdk.auth.api.login.method.*
import ru.evtatia.sdk.auth.api.login.model.*
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.email.confirm.*
import ru.evtatia.sdk.auth.email.enter.*
import ru.evtatia.sdk.auth.email.enter.impl.*
import ru.evtatia.sdk.auth.password.create.*
import ru.evtatia.sdk.auth.router.*
import ru.evtatia.sdk.march.RuntimeViewModel
import stub.signin.SignInServer

/** The e-mail, e-mail code, new password and terms steps against the sign-in server stand-in. */
@OptIn(ExperimentalCoroutinesApi::class)
class SignUpStepsTest {
    private val email = "ivan@example.ru"
    /**
     * The only seeded account; every process made by at belongs to it, and account() reads back
     * its password or token.
     */
    private val server = SignInServer().apply { accounts["a1"] = JSONObject().put("login", "ivan").put("email", email) }
    private val component = AuthEntryActivityComponent(Config(apiHost = server.url()))

    /**
     * An unconfined dispatcher runs coroutines started on Main eagerly; tearDown restores Main,
     * which is set process-wide.
     */
    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After fun tearDown() = Dispatchers.resetMain().also { server.close() }

    /**
     * Generic types are erased, so this cast is unchecked: a wrong S, A or E shows up only later
     * as a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <S, A, E> model(factory: ViewModelProvider.Factory) = factory.create(RuntimeViewModel::class.java) as RuntimeViewModel<S, A, E>

    private fun codeModel(interactor: EmailConfirmInteractor, nextResendFrom: OffsetDateTime) =
        model<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>(EmailConfirmViewModelFactory(interactor, nextResendFrom))

    private fun account() = server.accounts["a1"]!!

    /** A process of a1 the server keeps at step, live for minutes more. */
    private fun at(step: String, minutes: Long = 10): String {
        val id = server.newId("p")
        // processType is the part of step before the first dot: "enrollment.createPassword" gives
        // "enrollment".
        server.processes[id] = JSONObject().put("processId", id).put("processType", step.substringBefore('.')).put("step", step)
            .put("account", "a1").put("expireAt", java.time.OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).toString())
        return id
    }

    @Test fun emailEnter_wellFormedEmailOfLiveProcessGoesToItsTwoFactorStep() = runTest {
        val model = model<EmailEnter.State, EmailEnter.Action, EmailEnter.Effect>(EmailEnterViewModelFactory(
            EmailEnterInteractorImpl(component.registrationRepository, component.serverTimeRepository), null))
        val id = at("registration.enterEmail")
        fun enter(email: String, expireAt: OffsetDateTime? = null) {
            model.handleAction(EmailEnter.Action.ChangeEmail(email))
            model.handleAction(EmailEnter.Action.CheckExpiration(ProcessType.REGISTRATION, id, expireAt))
        }
        // "new@example" is expected to be refused with an IllegalParametersFailure kept in the
        // Content state.
        enter("new@example")
        assertTrue((model.states.first() as EmailEnter.State.Content).failure is IllegalParametersFailure)

        // An expiry one second in the past gives ShowExpireDialog even for a well-formed address.
        enter("new@example.ru", OffsetDateTime.now().minusSeconds(1))
        assertEquals(EmailEnter.Effect.ShowExpireDialog, model.effects.first())

        // A good, unexpired address is expected to open a Require2faEmail step whose server
        // process holds that address.
        enter("new@example.ru")
        val twoFa = (model.effects.first() as EmailEnter.Effect.ShowNextRegistrationStep).process as RegistrationProcess.Require2faEmail
        assertEquals("new@example.ru", server.processes[twoFa.authProcessId]!!.getString("email"))

        // Marking that 2FA process confirmed on the server lets ConfirmEmail move the registration
        // on; ProcessMapper must route the next step to PasswordCreate with the same id and
        // expiry.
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
        val model = codeModel(EmailConfirmInteractorImpl(login), step.nextResendFrom.value)
        val code = server.lastCode(email)
        // Each digit is shifted by one modulo 10, so a sent "123459" becomes "234560", which is
        // wrong in every digit.
        model.handleAction(EmailConfirm.Action.CodeChanged(code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""), 6, id))
        val wrong = (model.effects.first() as EmailConfirm.Effect.ShowFailure).failure as IllegalParametersFailure
        // A wrong code names the code parameter and clears the typed code in the state.
        assertEquals(listOf("code") to "", wrong.parameterNames to model.states.first().code)

        model.handleAction(EmailConfirm.Action.CodeChanged(code, 6, id))
        val success = (model.effects.first() as EmailConfirm.Effect.ShowNextStep).process as LoginProcessSuccess
        assertEquals(account().getString("token"), success.accessToken)
    }

    @Test fun emailConfirm_newCodeOnlyFromNextResendFrom() = runTest {
        // Counts resend calls; each answer is now plus that count in minutes, so the first resend
        // moves nextResendFrom one minute ahead.
        var sent = 0
        val interactor = object : EmailConfirmInteractor {
            override suspend fun confirm(processId: String, code: String) = error("not asked")
            override suspend fun resend(processId: String) = Result.success(OffsetDateTime.now().plusMinutes((++sent).toLong()))
        }
        // With the next resend a minute away, Resend must not reach the interactor.
        val early = codeModel(interactor, OffsetDateTime.now().plusMinutes(1))
        early.handleAction(EmailConfirm.Action.Resend("p"))
        assertEquals(0, sent)

        val due = codeModel(interactor, OffsetDateTime.now())
        due.handleAction(EmailConfirm.Action.Resend("p"))
        assertEquals(1, sent)
        assertTrue(due.states.first().nextResendFrom.isAfter(OffsetDateTime.now()))
    }

    @Test fun passwordCreate_onlyAPasswordKeepingEveryRuleIsSent() = runTest {
        // Names of the broken rules, in the order PasswordCreate.Rule declares them.
        fun broken(password: String) = PasswordCreate.Rule.entries.filterNot { it.holds(password) }.map { it.name }
        assertEquals(listOf("LENGTH", "DIGIT", "CASE"), broken("abc"))
        assertEquals(listOf("CASE", "SYMBOLS"), broken("пароль 2024"))
        val model = model<PasswordCreate.State, PasswordCreate.Action, PasswordCreate.Effect>(
            PasswordCreateViewModelFactory(PasswordCreateInteractorImpl(component.enrollmentRepository, component.registrationRepository)))
        val id = at("enrollment.createPassword")
        // The first password has no capital letter; both go to the same process, and the server
        // must end with the second.
        for (password in listOf("secret2024", "Secret2024")) {
            model.handleAction(PasswordCreate.Action.ChangePassword(password))
            model.handleAction(PasswordCreate.Action.Continue(ProcessType.ENROLLMENT, id))
        }
        assertTrue((model.effects.first() as PasswordCreate.Effect.ShowNextStep).process is EnrollmentProcessAcceptTerms)
        assertEquals("Secret2024", account().getString("password"))
    }

    @Test fun acceptTerms_acceptedTermsMoveOnAnExpiredProcessAsksToStartOver() = runTest {
        fun model() = model<AcceptTerms.State, AcceptTerms.Action, AcceptTerms.Effect>(
            AcceptTermsViewModelFactory(AcceptTermsInteractorImpl(component.enrollmentRepository), null))
        val id = at("enrollment.acceptTerms")
        // The terms are accepted while the server process carries busy set to 1; the success step
        // is still expected.
        server.processes[id]!!.put("busy", 1)
        val accepting = model()
        accepting.handleAction(AcceptTerms.Action.Accept(id))
        val success = (accepting.effects.first() as AcceptTerms.Effect.ShowNextStep).process as EnrollmentProcessSuccess
        assertEquals(account().getString("token"), success.accessToken)

        val late = model()
        // A process that expired a minute ago gives ShowExpireDialog instead of a next step.
        late.handleAction(AcceptTerms.Action.Accept(at("enrollment.acceptTerms", minutes = -1)))
        assertEquals(AcceptTerms.Effect.ShowExpireDialog, late.effects.first())
    }
}
