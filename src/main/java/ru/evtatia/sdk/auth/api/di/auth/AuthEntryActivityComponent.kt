/*
 * Builds all repositories of one activity over a single ApiClient, so they share the config's host
 * and token. The activity sets analyticsLogger after construction, and the screen factory
 * extensions read it from there.
 */
package ru.evtatia.sdk.auth.api.di.auth

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.*
import ru.evtatia.sdk.auth.api.enrollment.*
import ru.evtatia.sdk.auth.api.login.*
import ru.evtatia.sdk.auth.api.registrationV2.*
import ru.evtatia.sdk.auth.api.serverTime.*

class AuthEntryActivityComponent(config: Config) {
    private val client = ApiClient(config)
    val registrationRepository: RegistrationRepository = RegistrationRepositoryImpl(client)
    val loginRepository: LoginRepository = LoginRepositoryImpl(client)
    val enrollmentRepository: EnrollmentRepository = EnrollmentRepositoryImpl(client)
    val serverTimeRepository: ServerTimeRepository = ServerTimeRepositoryImpl(client)

    var analyticsLogger: AuthAnalyticsLogger? = null
    val userAccountRepository: UserAccountRepository = UserAccountRepositoryImpl(client)
    val accountRepository: AccountRepository = AccountRepositoryImpl(client)
}
