/*
 * Confirmation channels; UNKNOWN_ENUM stands for server names that match none of the others.
 */
package ru.evtatia.sdk.two_fa.domain

enum class SessionType { SMS, EMAIL, PHONE_CALL, UNKNOWN_ENUM }
