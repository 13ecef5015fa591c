/*
 * Loads the account behind an access token from "/auth/account", unlike AccountRepository.account,
 * which posts to "/account".
 */
package ru.evtatia.sdk.auth.api.account

import kotlinx.serialization.json.*
import ru.evtatia.sdk.auth.api.*
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.model.toFailure

interface UserAccountRepository {
    suspend fun getUserAccount(accessToken: String): Result<UserAccount>
}

internal class UserAccountRepositoryImpl(private val client: ApiClient) : UserAccountRepository {
    override suspend fun getUserAccount(accessToken: String) =
        client.call("/auth/account", buildJsonObject { put("accessToken", JsonPrimitive(accessToken)) }) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<UserAccount>("account")
        }
}
