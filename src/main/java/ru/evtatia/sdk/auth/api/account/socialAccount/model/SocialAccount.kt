package ru.evtatia.sdk.auth.api.account.socialAccount.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class OauthServiceProvider { SBER, VK, ESIA }

/** What a provider's screen needs to ask the user for an OAuth code. */
@Serializable
sealed interface OauthCodeParameters : Parcelable

@Parcelize @Serializable @SerialName("sber")
data class SberOauthCodeParameters(val clientId: String, val state: String) : OauthCodeParameters

@Parcelize @Serializable @SerialName("vk")
data class VkOauthCodeParameters(val state: String) : OauthCodeParameters

/** url is the ESIA page where the user grants the code. */
@Parcelize @Serializable @SerialName("esia")
data class EsiaOauthCodeParameters(val url: String) : OauthCodeParameters

/** Whether signing in also bound the provider's account. */
@Serializable
data class BindSocialAccountResult(val provider: OauthServiceProvider, val isBound: Boolean)
