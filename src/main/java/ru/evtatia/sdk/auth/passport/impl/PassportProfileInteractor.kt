package ru.evtatia.sdk.auth.passport.impl

import ru.evtatia.sdk.auth.api.account.AccountChange
import ru.evtatia.sdk.auth.api.account.AccountRepository
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.passport.PassportProfile.Action

/** The profile's requests, each answered as the action that carries its outcome. */
internal class PassportProfileInteractor(private val repository: AccountRepository) {

    /** Loads the account; with startEmail the e-mail change starts right after. */
    suspend fun load(accessToken: String, startEmail: Boolean): Action = try {
        val account = repository.account(accessToken).getOrThrow()
        val process = if (startEmail) repository.startChange(accessToken, AccountChange.EMAIL).getOrThrow() else null
        Action.Loaded(account, accessToken, process)
    } catch (failure: Failure) {
        Action.InitFailed(failure)
    }

    suspend fun startChange(accessToken: String, change: AccountChange): Action =
        repository.startChange(accessToken, change).fold(Action::ChangeStarted) { Action.Failed(it as Failure) }

    suspend fun reload(accessToken: String, change: AccountChange): Action =
        repository.account(accessToken).fold({ Action.ChangeDone(it, change) }) { Action.Failed(it as Failure) }

    suspend fun startBinding(accessToken: String, provider: OauthServiceProvider): Action =
        repository.startBinding(accessToken, provider).fold(Action::BindingStarted) { Action.BindFailed(it as Failure) }

    /** answer is null when the provider gave nothing usable back. */
    suspend fun bind(accessToken: String, process: ConnectSocialAccountEnterOAuthCode, answer: Map<String, String?>?): Action =
        if (answer == null) {
            Action.BindFailed(TechnicalFailure())
        } else {
            repository.bind(accessToken, process.processId, answer)
                .fold({ Action.Bound(it, process.oauthService) }) { Action.BindFailed(it as Failure) }
        }

    suspend fun unbind(accessToken: String, provider: OauthServiceProvider): Action =
        repository.unbind(accessToken, provider).fold({ Action.Unbound(it, provider) }) { Action.Failed(it as Failure) }
}
