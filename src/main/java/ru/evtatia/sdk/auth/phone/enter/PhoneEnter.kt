/*
 * Declares the phone-entry contract used by the enrollment and registration flows. State is
 * PreLoad until LoadData supplies the country and any prefilled number; then Content holds the
 * number without its calling code, plus an in-flight flag. Actions cover user input, interactor
 * results and navigation, and Effects are what the business logic asks the UI to show.
 */
package ru.evtatia.sdk.auth.phone.enter

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsEvent
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

internal interface PhoneEnter {
    sealed interface State {
        data object PreLoad : State
        data class Content(val country: CountryCallingCode, val phone: String, val progress: Boolean = false) : State
    }

    sealed interface Action {
        /**
         * A number from the route wins over one from result data; result data is used only when it
         * starts with the selected calling code.
         */
        data class LoadData(
            val selectedCountry: CountryCallingCode,
            val processType: ProcessType,
            val phoneFromRoute: String?,
            val phoneFromResultData: String?,
        ) : Action
        data object ShowCountries : Action
        data class SelectCountry(val country: CountryCallingCode) : Action
        data object CloseDialog : Action
        /**
         * A null expireAt makes the interactor skip the expiry check.
         */
        data class CheckExpiration(val processType: ProcessType, val processId: String, val expireAt: OffsetDateTime?, val phone: String) : Action
        data object Expired : Action
        data class NextStep(val process: Process) : Action
        data class NextRegistrationStep(val process: RegistrationProcess) : Action
        data class PhoneEnterFailure(val failure: Failure) : Action
        data class ConfirmPhone(val processId: String) : Action
        data class SendAnalyticsFromTwoFa(val processType: ProcessType, val event: AuthAnalyticsEvent) : Action
        data object OpenIdentificationInfo : Action
        data object RestartProcess : Action
    }

    sealed interface Effect {
        data class ShowCountries(val selectedCountry: CountryCallingCode) : Effect
        data object ShowExpireDialog : Effect
        data class ShowError(val failure: Failure) : Effect
        data class ShowNextStep(val process: Process, val phone: String?) : Effect
        data class ShowNextRegistrationStep(val process: RegistrationProcess, val phone: String?) : Effect
        data object ResetProcess : Effect
        data object ShowIdentificationInfo : Effect
    }
}
