/*
 * Maps TwoFaException codes to messages. Wrong code, too many attempts and unsupported have their
 * own strings, and any other code, such as "network", gets the common one.
 */
package ru.evtatia.sdk.two_fa.utils

import android.content.Context
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.api.TwoFaException

class ResourceMapper(private val context: Context) {
    fun error(e: TwoFaException): String = context.getString(
        when (e.code) {
            TwoFaException.WRONG_CODE -> R.string.two_fa_error_wrong_code
            TwoFaException.TOO_MANY -> R.string.two_fa_error_too_many
            TwoFaException.UNSUPPORTED -> R.string.two_fa_error_unsupported
            else -> R.string.two_fa_error_common
        }
    )
}
