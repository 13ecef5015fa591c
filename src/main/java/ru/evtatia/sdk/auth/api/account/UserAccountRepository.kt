package ru.evtatia.sdk.auth.api.account

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.field
import ru.evtatia.sdk.auth.api.processError
import ru.evtatia.sdk.auth.api.model.toFailure

/** The account an access token was given for; fails with a Failure only. */
interface UserAccountRepository {
    suspend fun getUserAccount(accessToken: String): Result<UserAccount>
}

internal class UserAccountRepositoryImpl(private val client: ApiClient) : UserAccountRepository {
    override suspend fun getUserAccount(accessToken: String) =
        client.call("/auth/account", buildJsonObject { put("accessToken", JsonPrimitive(accessToken)) }) {
            it.processError()?.let { error -> throw error.toFailure() } ?: it.field<UserAccount>("account")
        }
}
