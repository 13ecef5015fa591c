/*
 * Runs the email-entry step. It validates the typed email locally, checks the process deadline
 * against server time, then submits the email to registration and turns every reply into an
 * Effect. Each request sets progress and comes back as an Answer action. Answer clears progress
 * and then keeps an email error in the state, opens the expiry dialog, or passes the effect to the
 * screen.
 */
package ru.evtatia.sdk.auth.email.enter.impl

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.IllegalParametersFailure
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.email.enter.*
import ru.evtatia.sdk.auth.email.enter.EmailEnter.*
import ru.evtatia.sdk.auth.utils.*
import ru.evtatia.sdk.march.Out

interface BaseEmailEnterInteractor {
    suspend fun serverTime(): OffsetDateTime

    suspend fun enterEmail(processId: String, email: String): Effect

    suspend fun confirmEmail(processId: String): Effect
}

internal class EmailEnterInteractorImpl(private val registration: RegistrationRepository, private val time: ServerTimeRepository) :
    BaseEmailEnterInteractor {
    override suspend fun serverTime() = time.getCurrentDateTime()

    override suspend fun enterEmail(processId: String, email: String) = answer(registration.enterEmail(processId, email))

    override suspend fun confirmEmail(processId: String) = answer(registration.confirmEmail(processId))

    /**
     * A successful reply becomes ShowNextRegistrationStep, and a failure becomes ShowFailure
     * holding asFailure() of the exception.
     */
    private fun answer(result: Result<RegistrationProcess>): Effect =
        result.fold(Effect::ShowNextRegistrationStep) { Effect.ShowFailure(it.asFailure()) }
}

fun interface EmailEnterAnalyticsLogger {
    fun onEvent(name: String, processType: ProcessType)
}

internal class EmailEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    source: suspend () -> Action,
    private val interactor: BaseEmailEnterInteractor,
    private val analyticsLogger: EmailEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        // Content is State's only subtype, so the cast always succeeds. done is the same content
        // with progress off, and the finishing branches use it.
        val content = state as State.Content
        val done = content.copy(progress = false)
        return when (action) {
            is Action.ChangeEmail -> show(content.copy(email = action.value.trim(), failure = null))
            is Action.CheckExpiration -> when {
                // A check already in progress is ignored. An invalid email fails locally with an
                // "email" parameter error and sends no request.
                content.progress -> show(state)
                !isValidEmail(content.email) -> show(content.copy(failure = IllegalParametersFailure(listOf("email"))))
                else -> request(content) {
                    // serverTime throws on a failed call, hence runCatching. With expireAt at
                    // 12:00 and server time at 12:05, isAfter is false and the expiry dialog
                    // shows. A null expireAt compares as null rather than false, so the email is
                    // still sent.
                    runCatching { interactor.serverTime() }.fold({
                        if (action.expireAt?.isAfter(it) == false) Effect.ShowExpireDialog else interactor.enterEmail(action.process, content.email)
                    }) { Effect.ShowFailure(it.asFailure()) }
                }
            }
            is Action.ConfirmEmail -> request(content) { interactor.confirmEmail(action.process) }
            Action.RestartProcess -> show(done, Effect.ResetProcess)
            is Action.SendAnalyticsForScreen -> show(state).also { analyticsLogger?.onEvent("emailEnter", action.processType) }
            is Action.SendAnalyticsFromTwoFa -> show(state).also { analyticsLogger?.onEvent("emailEnterTwoFa", action.processType) }
            is Action.Answer -> {
                // Progress always ends here. An IllegalParametersFailure that names "email" stays
                // in the state for the field to show, with no effect.
                val failure = (action.effect as? Effect.ShowFailure)?.failure
                when {
                    "email" in (failure as? IllegalParametersFailure)?.parameterNames.orEmpty() -> show(done.copy(failure = failure))
                    failure?.isExpiry == true -> show(done, Effect.ShowExpireDialog)
                    else -> show(done, action.effect)
                }
            }
        }
    }

    /**
     * Progress goes on and any old failure is cleared before the call; the call's Effect comes
     * back wrapped in Answer.
     */
    private fun request(content: State.Content, call: suspend () -> Effect) =
        show(content.copy(progress = true, failure = null)) { Action.Answer(call()) }

    private fun show(state: State, effect: Effect? = null, command: (suspend () -> Action)? = null) =
        showing(state, showState, showEffect, effect, command)
}
