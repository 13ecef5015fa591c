/*
 * Turns failures and OAuth providers into user-facing strings from resources.
 */
package ru.evtatia.sdk.auth.utils

import android.content.Context
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.*

class ResourceMapper(private val context: Context) {

    fun map(failure: Failure): String = context.getString(
        when {
            // Order matters here. IllegalParametersFailure is checked first. Then anything that is
            // not a FeatureFailure gets the default text, which lets the later branches read
            // failure.error. Both expiry error types share one message, the same pair that
            // Failure.isExpiry tests.
            failure is IllegalParametersFailure -> R.string.auth_error_illegal_parameters
            failure !is FeatureFailure -> R.string.auth_default_error
            failure.error is ErrorAccountNotFound -> R.string.auth_error_account_not_found
            failure.error is ErrorContactTechnicalSupport -> R.string.auth_error_contact_support
            failure.error is ErrorProcessExpired || failure.error is RegistrationProcessError.ProcessExpired ->
                R.string.auth_error_process_expired
            else -> R.string.auth_default_error
        }
    )

    fun mapServiceProviderToStringName(provider: OauthServiceProvider): String = context.getString(
        when (provider) {
            // The when is exhaustive over the enum, so adding a provider fails compilation until
            // it gets a string here.
            OauthServiceProvider.SBER -> R.string.auth_sber_id
            OauthServiceProvider.VK -> R.string.auth_vk_id
            OauthServiceProvider.ESIA -> R.string.auth_esia
        }
    )
}
