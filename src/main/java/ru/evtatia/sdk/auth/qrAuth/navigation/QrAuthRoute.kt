package ru.evtatia.sdk.auth.qrAuth.navigation

import java.io.Serializable

sealed interface QrAuthRoute : Serializable {
    /** The QR sign-in failed with [failure] (any Failure of the API, or another exception). */
    data class AuthFailure(val failure: Throwable) : QrAuthRoute
}
