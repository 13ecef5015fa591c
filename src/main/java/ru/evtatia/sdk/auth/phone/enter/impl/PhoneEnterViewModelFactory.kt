package ru.evtatia.sdk.auth.phone.enter.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

internal class PhoneEnterViewModelFactory(
    private val interactor: PhoneEnterInteractor,
    private val analyticsLogger: PhoneEnterAnalyticsLogger?,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<PhoneEnter.State, PhoneEnter.Action, PhoneEnter.Effect>(
            FEATURE_PHONE_ENTER,
            { Out(PhoneEnter.State.PreLoad) { input { showState(state) } } },
            { PhoneEnterBusinessLogic(showState, showEffect, source, interactor, analyticsLogger) },
        ) as T

    companion object {
        const val FEATURE_PHONE_ENTER = "PhoneEnter"
    }
}
