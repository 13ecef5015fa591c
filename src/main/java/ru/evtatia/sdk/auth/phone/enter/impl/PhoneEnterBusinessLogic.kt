/*
 * Reduces phone-entry actions to a new State and commands. Until LoadData arrives, the logic stays
 * in PreLoad. Afterwards CheckExpiration and ConfirmPhone set progress and call the interactor,
 * whose answer returns as an action that effect turns into a UI effect after clearing progress.
 */
package ru.evtatia.sdk.auth.phone.enter.impl

import androidx.lifecycle.*
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.*
import ru.evtatia.sdk.auth.phone.shown
import ru.evtatia.sdk.march.*

internal class PhoneEnterBusinessLogic(
    private val showState: suspend (State) -> Action,
    private val showEffect: suspend (Effect) -> Action,
    private val source: suspend () -> Action,
    private val interactor: PhoneEnterInteractor,
    private val analyticsLogger: PhoneEnterAnalyticsLogger?,
) : (State, Action) -> Out<State, Action> {

    override fun invoke(state: State, action: Action): Out<State, Action> {
        // In PreLoad every action but LoadData is dropped, and the logic just waits on source for
        // the next one.
        val content = state as? State.Content
            ?: return if (action is Action.LoadData) shown(load(action), showState) else Out(state) { input(source) }
        // The full number sent with next-step effects joins the code and digits with no separator:
        // "7" and "9001234567" give "79001234567".
        val phone = content.country.callingCode + content.phone
        val busy = content.copy(progress = true)
        return when (action) {
            is Action.LoadData -> shown(content, showState)
            Action.ShowCountries -> effect(content, Effect.ShowCountries(content.country))
            is Action.SelectCountry -> shown(content.copy(country = action.country), showState)
            is Action.CheckExpiration -> if (content.progress) Out(state) { input(source) } else {
                // Non-digits are stripped before the number is stored and sent: "900 123-45-67"
                // becomes "9001234567".
                val next = busy.copy(phone = action.phone.filter(Char::isDigit))
                shown(next, showState, {
                    interactor.enterPhone(action.processType, action.processId, action.expireAt, next.country.callingCode + next.phone)
                })
            }
            is Action.ConfirmPhone -> shown(busy, showState, { interactor.confirmPhone(action.processId) })
            Action.Expired -> effect(content, Effect.ShowExpireDialog)
            is Action.NextStep -> effect(content, Effect.ShowNextStep(action.process, phone))
            is Action.NextRegistrationStep -> effect(content, Effect.ShowNextRegistrationStep(action.process, phone))
            is Action.PhoneEnterFailure -> effect(content, Effect.ShowError(action.failure))
            is Action.SendAnalyticsFromTwoFa -> Out(state) {
                input {
                    analyticsLogger?.onTwoFaEvent(action.event)
                    source()
                }
            }
            Action.OpenIdentificationInfo -> effect(content, Effect.ShowIdentificationInfo)
            Action.RestartProcess -> effect(content, Effect.ResetProcess)
            Action.CloseDialog -> Out(state) { input(source) }
        }
    }

    // Code "7" with result data "79001234567" gives "9001234567". Result data without that prefix,
    // or no number at all, gives an empty field.
    private fun load(action: Action.LoadData): State {
        val code = action.selectedCountry.callingCode
        val phone = action.phoneFromRoute ?: action.phoneFromResultData?.takeIf { it.startsWith(code) }?.removePrefix(code)
        return State.Content(action.selectedCountry, phone.orEmpty())
    }

    // Every effect first clears progress, so the screen is usable again once the effect is shown.
    private fun effect(content: State.Content, effect: Effect): Out<State, Action> =
        shown(content.copy(progress = false), showState, { showEffect(effect) })
}

internal class PhoneEnterViewModelFactory(
    private val interactor: PhoneEnterInteractor,
    private val analyticsLogger: PhoneEnterAnalyticsLogger?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        RuntimeViewModel<State, Action, Effect>(FEATURE_PHONE_ENTER, { Out(State.PreLoad) { input { showState(state) } } }) {
            PhoneEnterBusinessLogic(showState, showEffect, source, interactor, analyticsLogger)
        } as T

    companion object {
        const val FEATURE_PHONE_ENTER = "PhoneEnter"
    }
}
