package ru.evtatia.sdk.auth.email.enter.impl

import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.IllegalParametersFailure
import ru.evtatia.sdk.auth.email.enter.EmailEnter
import ru.evtatia.sdk.auth.email.enter.EmailEnter.Action
import ru.evtatia.sdk.auth.email.enter.EmailEnter.Effect
import ru.evtatia.sdk.auth.email.enter.EmailEnter.State
import ru.evtatia.sdk.auth.utils.checkExpiration
import ru.evtatia.sdk.auth.utils.isExpiry
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/**
 * Continue sends a well-formed e-mail of a live process once, shows the next step, or keeps what the
 * server found wrong with the e-mail under the field; other failures go to the screen.
 */
internal class EmailEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: BaseEmailEnterInteractor,
    private val analyticsLogger: EmailEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        val content = state as State.Content
        val done = content.copy(progress = false)
        return when (action) {
            is Action.ChangeEmail -> show(content.copy(email = action.value.trim(), failure = null))
            is Action.CheckExpiration -> when {
                content.progress -> wait(state)
                !EmailEnter.isValid(content.email) ->
                    show(content.copy(failure = IllegalParametersFailure(listOf("email"))))
                else -> request(content) {
                    checkExpiration(interactor.serverTime(), action.expireAt, Action::Fail, Action.Expired) {
                        interactor.enterEmail(action.process, content.email)
                    }
                }
            }
            is Action.ConfirmEmail -> request(content) { interactor.confirmEmail(action.process) }
            Action.RestartProcess -> show(done, { showEffect(Effect.ResetProcess) })
            is Action.SendAnalyticsForScreen -> log("emailEnterScreen", action.processType, state)
            is Action.SendAnalyticsFromTwoFa -> log("emailEnterTwoFa", action.processType, state)
            Action.Expired -> show(done, { showEffect(Effect.ShowExpireDialog) })
            is Action.NextStep -> show(done, { showEffect(Effect.ShowNextStep(action.process)) })
            is Action.NextRegistrationStep ->
                show(done, { showEffect(Effect.ShowNextRegistrationStep(action.process)) })
            is Action.Fail -> when {
                action.failure is IllegalParametersFailure -> show(done.copy(failure = action.failure))
                action.failure.isExpiry -> show(done, { showEffect(Effect.ShowExpireDialog) })
                else -> show(done, { showEffect(Effect.ShowFailure(action.failure)) })
            }
        }
    }

    private fun request(content: State.Content, call: suspend () -> Action) =
        show(content.copy(progress = true, failure = null), call)

    private fun wait(state: State) = Out<State, Action>(state) { input { source() } }

    private fun log(name: String, processType: ProcessType, state: State): Out<State, Action> {
        analyticsLogger?.onEvent(name, processType)
        return wait(state)
    }

    private fun show(state: State, vararg then: suspend () -> Action) = showing(state, showState, *then)
}
