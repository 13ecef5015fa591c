/*
 * Fixed sample data: a one-account list, a four-account list with missing phones or emails and
 * long names, and a Config aimed at the loopback host with a default RemoteConfig.
 */
package ru.evtatia.sdk.auth.ui.compose

import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.api.model.Account

val accounts = listOf(Account("ivan", "Иван", "+79990000001"))

val accountsMax = accounts + listOf(
    Account("petr.petrov", "Пётр Петров", "+79990000002", "petr@example.ru"),
    Account("anna", "Анна", email = "anna@example.ru"),
    Account("konstantin.konstantinopolsky", "Константин Константинопольский", "+79990000004"),
)

val previewConfigWebbankir = Config(
    apiHost = "http://127.0.0.1",
    productType = Config.ProductType.WEBBANKIR,
    remoteConfig = RemoteConfig(),
)
