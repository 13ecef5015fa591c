package ru.evtatia.sdk.auth.password.create.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.password.create.PasswordCreate
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.RuntimeViewModel

class PasswordCreateViewModelFactory(private val interactor: PasswordCreateInteractor) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<PasswordCreate.State, PasswordCreate.Action, PasswordCreate.Effect>(
            "PasswordCreate",
            { showing(PasswordCreate.State.Content(), showState) },
            { PasswordCreateBusinessLogic(showState, showEffect, source, interactor) },
        ) as T
}
