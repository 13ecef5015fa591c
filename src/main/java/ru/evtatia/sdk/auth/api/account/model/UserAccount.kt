/*
 * The account as the server sends it, also passed between activities: Parcelable for intents and
 * Serializable for JSON. Only id is required. ConnectSocialAccountEnterOAuthCode is the process
 * that binding a social account starts.
 */
package ru.evtatia.sdk.auth.api.account.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import ru.evtatia.sdk.auth.api.account.socialAccount.model.*

@Parcelize @Serializable
data class UserAccount(
    val id: String,
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val socialAccounts: List<OauthServiceProvider> = emptyList(),
) : Parcelable

@Serializable
data class ConnectSocialAccountEnterOAuthCode(
    val processId: String,
    val oauthService: OauthServiceProvider,
    val oauthCodeParameters: OauthCodeParameters,
)
