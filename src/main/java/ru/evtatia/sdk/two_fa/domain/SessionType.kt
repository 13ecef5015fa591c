package ru.evtatia.sdk.two_fa.domain

/** A way to confirm; UNKNOWN_ENUM stands for any the library does not know. */
enum class SessionType { SMS, EMAIL, PHONE_CALL, UNKNOWN_ENUM }
