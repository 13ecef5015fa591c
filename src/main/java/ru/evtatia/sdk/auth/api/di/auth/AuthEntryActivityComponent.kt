package ru.evtatia.sdk.auth.api.di.auth

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.analytics.AuthAnalyticsLogger
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.*
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepositoryImpl
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.LoginRepositoryImpl
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepository
import ru.evtatia.sdk.auth.api.registrationV2.RegistrationRepositoryImpl
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepositoryImpl

/** What the sign-in screens of one AuthEntryActivity share: the repositories, over one client. */
class AuthEntryActivityComponent(config: Config) {
    private val client = ApiClient(config)
    val registrationRepository: RegistrationRepository = RegistrationRepositoryImpl(client)
    val loginRepository: LoginRepository = LoginRepositoryImpl(client)
    val enrollmentRepository: EnrollmentRepository = EnrollmentRepositoryImpl(client)
    val serverTimeRepository: ServerTimeRepository = ServerTimeRepositoryImpl(client)

    /** The host's analytics receiver; null when it gave none. */
    var analyticsLogger: AuthAnalyticsLogger? = null
    val userAccountRepository: UserAccountRepository = UserAccountRepositoryImpl(client)
    val accountRepository: AccountRepository = AccountRepositoryImpl(client)
}
