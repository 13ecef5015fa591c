package ru.evtatia.sdk.auth.passport.impl

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.passport.PassportProfile.Action
import ru.evtatia.sdk.auth.passport.PassportProfile.State
import ru.evtatia.sdk.march.Out
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.march.input

/**
 * A profile opened with its account shows it at once; without one it loads the account by
 * accessToken, and in the e-mail process goes on to the e-mail change.
 */
internal class PassportProfileViewModelFactory(
    private val interactor: PassportProfileInteractor,
    private val account: UserAccount?,
    private val accessToken: String,
    private val isEmailProcess: Boolean,
    private val resultData: ResultData,
    private val context: Context,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RuntimeViewModel(
        FEATURE_NAME,
        {
            if (account != null) {
                Out<State, Action>(State.Content(account, accessToken)) { input { showState(state) } }
            } else {
                Out(State.Progress) {
                    input { if (isEmailProcess) Action.InitEmailProcess(accessToken) else Action.Init(accessToken) }
                }
            }
        },
        { PassportProfileBusinessLogic(showState, showEffect, source, interactor, resultData, context) },
    ) as T

    companion object {
        const val FEATURE_NAME = "PassportProfile"
    }
}
