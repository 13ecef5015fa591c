/*
 * Account operations for a signed-in user. Each method posts to a path under "/account" with the
 * token in the body as "accessToken". Results typed UserAccount are read from "account" and all
 * others from "process", and a server "error" becomes a Failure. AccountChange names what a change
 * process edits.
 */
package ru.evtatia.sdk.auth.api.account

import kotlinx.serialization.json.*
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.account.model.*
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.toFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

/**
 * Sent lowercased as "type", e.g. "email".
 */
enum class AccountChange { EMAIL, PHONE, PASSWORD }

interface AccountRepository {
    suspend fun account(accessToken: String): Result<UserAccount>

    suspend fun changeName(accessToken: String, name: String): Result<UserAccount>

    suspend fun startChange(accessToken: String, change: AccountChange): Result<RegistrationProcess>

    suspend fun startBinding(accessToken: String, provider: OauthServiceProvider): Result<ConnectSocialAccountEnterOAuthCode>

    suspend fun bind(accessToken: String, processId: String, answer: Map<String, String?>): Result<UserAccount>

    suspend fun unbind(accessToken: String, provider: OauthServiceProvider): Result<UserAccount>
}

internal class AccountRepositoryImpl(private val client: ApiClient) : AccountRepository {
    /**
     * An empty path posts to "/account" itself with only the token.
     */
    override suspend fun account(accessToken: String) = post<UserAccount>("", accessToken)

    override suspend fun changeName(accessToken: String, name: String) = post<UserAccount>("/name", accessToken, "name" to name)

    override suspend fun startChange(accessToken: String, change: AccountChange) =
        post<RegistrationProcess>("/change", accessToken, "type" to change.name.lowercase())

    override suspend fun startBinding(accessToken: String, provider: OauthServiceProvider) =
        post<ConnectSocialAccountEnterOAuthCode>("/social/start", accessToken, "provider" to provider.name)

    override suspend fun bind(accessToken: String, processId: String, answer: Map<String, String?>) =
        post<UserAccount>("/social/bind", accessToken, "processId" to processId, *answer.toList().toTypedArray())

    override suspend fun unbind(accessToken: String, provider: OauthServiceProvider) =
        post<UserAccount>("/social/unbind", accessToken, "provider" to provider.name)

    /**
     * associate keeps the last value for a key, and accessToken is appended last, so no field can
     * replace the token. The reified T picks which answer field is decoded.
     */
    private suspend inline fun <reified T> post(path: String, token: String, vararg fields: Pair<String, String?>) =
        client.call("/account$path", JsonObject((fields.toList() + ("accessToken" to token)).associate { it.first to JsonPrimitive(it.second) })) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<T>(if (T::class == UserAccount::class) "account" else "process")
        }
}
