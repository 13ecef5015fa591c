package ru.evtatia.sdk.auth.api.account

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/** What the profile may change; each change is a process of its own steps. */
enum class AccountChange { EMAIL, PHONE, PASSWORD }

/** The signed-in user's account, named by its access token; each call fails with a Failure only. */
interface AccountRepository {
    suspend fun account(accessToken: String): Result<UserAccount>

    suspend fun changeName(accessToken: String, name: String): Result<UserAccount>

    suspend fun startChange(accessToken: String, change: AccountChange): Result<RegistrationProcess>

    suspend fun startBinding(accessToken: String, provider: OauthServiceProvider): Result<ConnectSocialAccountEnterOAuthCode>

    /** answer holds what the provider gave back: code and state, or VK's token and uuid, and redirectUri. */
    suspend fun bind(accessToken: String, processId: String, answer: Map<String, String?>): Result<UserAccount>

    suspend fun unbind(accessToken: String, provider: OauthServiceProvider): Result<UserAccount>
}

internal class AccountRepositoryImpl(private val client: ApiClient) : AccountRepository {

    override suspend fun account(accessToken: String) = post<UserAccount>("/account", accessToken, "account")

    override suspend fun changeName(accessToken: String, name: String) =
        post<UserAccount>("/account/name", accessToken, "account", "name" to name)

    override suspend fun startChange(accessToken: String, change: AccountChange) =
        post<RegistrationProcess>("/account/change", accessToken, "process", "type" to change.name.lowercase())

    override suspend fun startBinding(accessToken: String, provider: OauthServiceProvider) =
        post<ConnectSocialAccountEnterOAuthCode>("/account/social/start", accessToken, "process", "provider" to provider.name)

    override suspend fun bind(accessToken: String, processId: String, answer: Map<String, String?>) =
        post<UserAccount>("/account/social/bind", accessToken, "account", "processId" to processId, *answer.toList().toTypedArray())

    override suspend fun unbind(accessToken: String, provider: OauthServiceProvider) =
        post<UserAccount>("/account/social/unbind", accessToken, "account", "provider" to provider.name)

    private suspend inline fun <reified T> post(path: String, token: String, name: String, vararg fields: Pair<String, String?>) =
        client.call(path, JsonObject((fields.toList() + ("accessToken" to token)).associate { it.first to JsonPrimitive(it.second) })) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>(name)
        }
}
