package ru.evtatia.sdk.auth.api.di.account

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.AccountRepository
import ru.evtatia.sdk.auth.api.account.AccountRepositoryImpl
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepository
import ru.evtatia.sdk.auth.api.enrollment.EnrollmentRepositoryImpl
import ru.evtatia.sdk.auth.api.login.LoginRepository
import ru.evtatia.sdk.auth.api.login.LoginRepositoryImpl
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepository
import ru.evtatia.sdk.auth.api.serverTime.ServerTimeRepositoryImpl

/** What the account screens of one AccountEntryActivity share; config.accessToken signs each request. */
class AccountEntryActivityComponent(config: Config) {
    private val client = ApiClient(config)
    val loginRepository: LoginRepository = LoginRepositoryImpl(client)
    val enrollmentRepository: EnrollmentRepository = EnrollmentRepositoryImpl(client)
    val serverTimeRepository: ServerTimeRepository = ServerTimeRepositoryImpl(client)
    val accountRepository: AccountRepository = AccountRepositoryImpl(client)
}
