/*
 * Route that opens the QR failure screen and carries the failure.
 */
package ru.evtatia.sdk.auth.qrAuth.navigation

import java.io.Serializable

sealed interface QrAuthRoute : Serializable {
    data class AuthFailure(val failure: Throwable) : QrAuthRoute
}
