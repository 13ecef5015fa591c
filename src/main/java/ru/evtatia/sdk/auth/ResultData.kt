package ru.evtatia.sdk.auth

import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** What the screens of one activity share: the phone last entered and whether the account changed. */
class ResultData {
    var phone: String? = null
    var userAccountWasUpdated: Boolean = false
}

/** The outcome of signing in with a social account. */
data class OauthResult(val provider: OauthServiceProvider, val status: OauthLinkStatus) {
    /** LINKED: an account is bound to it; NOT_FOUND: none yet, the user may bind one by phone. */
    enum class OauthLinkStatus { LINKED, NOT_FOUND }
}
