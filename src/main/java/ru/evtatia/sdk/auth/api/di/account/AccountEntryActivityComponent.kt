package ru.evtatia.sdk.auth.api.di.account

import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.ApiClient
import ru.evtatia.sdk.auth.api.account.*
import ru.evtatia.sdk.auth.api.enrollment.*
import ru.evtatia.sdk.auth.api.login.*
import ru.evtatia.sdk.auth.api.serverTime.*

class AccountEntryActivityComponent(config: Config) {
    private val client = ApiClient(config)
    val loginRepository: LoginRepository = LoginRepositoryImpl(client)
    val enrollmentRepository: EnrollmentRepository = EnrollmentRepositoryImpl(client)
    val serverTimeRepository: ServerTimeRepository = ServerTimeRepositoryImpl(client)
    val accountRepository: AccountRepository = AccountRepositoryImpl(client)
}
