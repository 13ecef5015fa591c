package ru.evtatia.sdk.auth.nickname.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.nickname.Nickname.Action
import ru.evtatia.sdk.auth.nickname.Nickname.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

/** Starts with the account's current name in the field. */
internal class NicknameViewModelFactory(private val interactor: NicknameInteractor, private val name: String?) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuntimeViewModel(
        "Nickname",
        { Out<State, Action>(State.Content(name.orEmpty())) { input { showState(state) } } },
        { NicknameBusinessLogic(showState, showEffect, interactor) },
    ) as T
}
