package ru.evtatia.sdk.auth.email.confirm.impl

import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.ErrorWaitConfirmation
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.Action
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.Effect
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm.State
import ru.evtatia.sdk.auth.utils.checkExpiration
import ru.evtatia.sdk.auth.utils.isExpiry
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/**
 * Digits only, up to the code's length; a complete code of a live process is checked, a wrong one
 * is cleared. A new code is asked for only from nextResendFrom on, before that the wait is shown.
 */
internal class EmailConfirmBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: EmailConfirmInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        val content = state as State.Content
        val done = content.copy(progress = false)
        return when (action) {
            is Action.CodeChanged -> {
                val code = action.code.filter(Char::isDigit).take(action.secretLength)
                when {
                    content.progress -> Out(state) { input { source() } }
                    code.length < action.secretLength -> show(content.copy(code = code))
                    else -> show(content.copy(code = code, progress = true), {
                        checkExpiration(interactor.serverTime(), action.expireAt, Action::Fail, Action.Expired) {
                            interactor.confirm(action.processId, code)
                        }
                    })
                }
            }
            is Action.Resend -> if (content.progress) Out(state) { input { source() } } else
                show(content.copy(progress = true), {
                    val now = interactor.serverTime()
                    when {
                        now == null || !now.isBefore(content.nextResendFrom) -> interactor.resend(action.processId)
                        else -> Action.Fail(FeatureFailure(ErrorWaitConfirmation(WrappedOffsetDateTime(content.nextResendFrom))))
                    }
                })
            Action.RestartProcess -> show(done, { showEffect(Effect.ResetProcess) })
            Action.Expired -> show(done, { showEffect(Effect.ShowExpireDialog) })
            is Action.NextStep -> show(done, { showEffect(Effect.ShowNextStep(action.process)) })
            is Action.Resent -> show(done.copy(code = "", nextResendFrom = action.nextResendFrom))
            is Action.Fail -> show(
                done.copy(code = ""),
                { showEffect(if (action.failure.isExpiry) Effect.ShowExpireDialog else Effect.ShowFailure(action.failure)) },
            )
        }
    }

    private fun show(state: State, vararg then: suspend () -> Action) = showing(state, showState, *then)
}
