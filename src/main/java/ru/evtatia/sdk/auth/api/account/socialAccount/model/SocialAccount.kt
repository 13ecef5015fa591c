/*
 * The social sign-in providers and the parameters the server sends for each provider's code
 * request. In JSON, the "type" value sber, vk or esia picks the parameters subclass, and an
 * unknown value fails decoding.
 */
package ru.evtatia.sdk.auth.api.account.socialAccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.*

enum class OauthServiceProvider { SBER, VK, ESIA }

@Serializable
sealed interface OauthCodeParameters : Parcelable

@Parcelize @Serializable @SerialName("sber")
data class SberOauthCodeParameters(val clientId: String, val state: String) : OauthCodeParameters

@Parcelize @Serializable @SerialName("vk")
data class VkOauthCodeParameters(val state: String) : OauthCodeParameters

@Parcelize @Serializable @SerialName("esia")
data class EsiaOauthCodeParameters(val url: String) : OauthCodeParameters

@Serializable
data class BindSocialAccountResult(val provider: OauthServiceProvider, val isBound: Boolean)
