package ru.evtatia.sdk.auth.passport.presentation

import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.passport.PassportProfile.State
import ru.evtatia.sdk.auth.utils.ResourceMapper

internal sealed interface PassportProfileUiState {
    data object Progress : PassportProfileUiState

    data class Error(val message: String) : PassportProfileUiState

    /** saved: the account changed here, so closing hands it back. */
    data class Content(val account: UserAccount, val isBinding: Boolean, val saved: Boolean) : PassportProfileUiState
}

internal fun mapToUiState(state: State, resourceMapper: ResourceMapper, resultData: ResultData): PassportProfileUiState =
    when (state) {
        State.Progress -> PassportProfileUiState.Progress
        is State.Error -> PassportProfileUiState.Error(resourceMapper.map(state.failure))
        is State.Content -> PassportProfileUiState.Content(state.account, state.binding != null, resultData.userAccountWasUpdated)
    }
