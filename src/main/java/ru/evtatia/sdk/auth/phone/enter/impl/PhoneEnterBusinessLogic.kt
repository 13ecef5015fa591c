package ru.evtatia.sdk.auth.phone.enter.impl

import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Action
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Effect
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.input

internal class PhoneEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PhoneEnterInteractor,
    private val analyticsLogger: PhoneEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        val content = state as? State.Content ?: return if (action is Action.LoadData) show(load(action)) else waitNext(state)
        val phone = content.country.callingCode + content.phone
        return when (action) {
            // Back on this screen: what the user chose stays.
            is Action.LoadData -> show(content)
            Action.ShowCountries -> Out(state) { input { showEffect(Effect.ShowCountries(content.country)) } }
            is Action.SelectCountry -> show(content.copy(country = action.country))
            is Action.CheckExpiration -> if (content.progress) waitNext(state) else {
                val next = content.copy(phone = action.phone.filter(Char::isDigit), progress = true)
                request(next) {
                    interactor.enterPhone(action.processType, action.processId, action.expireAt, next.country.callingCode + next.phone)
                }
            }
            is Action.ConfirmPhone -> request(content.copy(progress = true)) { interactor.confirmPhone(action.processId) }
            Action.Expired -> done(content, Effect.ShowExpireDialog)
            is Action.NextStep -> done(content, Effect.ShowNextStep(action.process, phone))
            is Action.NextRegistrationStep -> done(content, Effect.ShowNextRegistrationStep(action.process, phone))
            is Action.PhoneEnterFailure -> done(content, Effect.ShowError(action.failure))
            is Action.SendAnalyticsFromTwoFa -> Out(state) {
                input {
                    analyticsLogger?.onTwoFaEvent(action.event)
                    source()
                }
            }
            Action.OpenIdentificationInfo -> Out(state) { input { showEffect(Effect.ShowIdentificationInfo) } }
            Action.RestartProcess -> Out(state) { input { showEffect(Effect.ResetProcess) } }
            Action.CloseDialog -> waitNext(state)
        }
    }

    /** The route's number first; else the last entered one when it has the chosen country's calling code. */
    private fun load(action: Action.LoadData): State.Content {
        val code = action.selectedCountry.callingCode
        val phone = action.phoneFromRoute ?: action.phoneFromResultData?.takeIf { it.startsWith(code) }?.removePrefix(code)
        return State.Content(action.selectedCountry, phone.orEmpty())
    }

    private fun show(state: State) = Out(state) { input { showState(state) } }

    private fun waitNext(state: State) = Out(state) { input { source() } }

    private fun request(state: State.Content, command: suspend () -> Action) = Out<State, Action>(state) {
        input { showState(state) }
        input(command)
    }

    private fun done(state: State.Content, effect: Effect): Out<State, Action> {
        val next = state.copy(progress = false)
        return Out(next) {
            input { showState(next) }
            input { showEffect(effect) }
        }
    }
}
