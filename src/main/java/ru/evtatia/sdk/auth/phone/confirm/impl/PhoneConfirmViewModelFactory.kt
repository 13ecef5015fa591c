package ru.evtatia.sdk.auth.phone.confirm.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

internal class PhoneConfirmViewModelFactory(
    private val interactor: PhoneConfirmInteractor,
    private val analyticsLogger: PhoneConfirmAnalyticsLogger?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<PhoneConfirm.State, PhoneConfirm.Action, PhoneConfirm.Effect>(
            FEATURE_PHONE_CONFIRM,
            { Out(PhoneConfirm.State()) { input { showState(state) } } },
            { PhoneConfirmBusinessLogic(showState, showEffect, source, interactor, analyticsLogger) },
        ) as T

    companion object {
        const val FEATURE_PHONE_CONFIRM = "PhoneConfirm"
    }
}
