package ru.evtatia.sdk.auth.password.create.impl

import ru.evtatia.sdk.auth.password.create.PasswordCreate
import ru.evtatia.sdk.auth.password.create.PasswordCreate.Action
import ru.evtatia.sdk.auth.password.create.PasswordCreate.Effect
import ru.evtatia.sdk.auth.password.create.PasswordCreate.State
import ru.evtatia.sdk.auth.utils.checkExpiration
import ru.evtatia.sdk.auth.utils.isExpiry
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

/** Continue sends, once, a password that keeps every rule, for a process that is still live. */
internal class PasswordCreateBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PasswordCreateInteractor,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        val content = state as State.Content
        val done = content.copy(progress = false)
        return when (action) {
            is Action.ChangePassword -> show(content.copy(password = action.value))
            is Action.CheckExpiration ->
                if (content.progress || PasswordCreate.brokenRules(content.password).isNotEmpty()) {
                    Out(state) { input { source() } }
                } else {
                    show(content.copy(progress = true), {
                        checkExpiration(interactor.serverTime(), action.expireAt, Action::Fail, Action.Expired) {
                            interactor.createPassword(action.processType, action.processId, content.password)
                        }
                    })
                }
            Action.RestartProcess -> show(done, { showEffect(Effect.ResetProcess) })
            Action.Expired -> show(done, { showEffect(Effect.ShowExpireDialog) })
            is Action.NextStep -> show(done, { showEffect(Effect.ShowNextStep(action.process)) })
            is Action.NextRegistrationStep ->
                show(done, { showEffect(Effect.ShowNextRegistrationStep(action.process)) })
            is Action.Fail -> show(
                done,
                { showEffect(if (action.failure.isExpiry) Effect.ShowExpireDialog else Effect.ShowFailure(action.failure)) },
            )
        }
    }

    private fun show(state: State, vararg then: suspend () -> Action) = showing(state, showState, *then)
}
