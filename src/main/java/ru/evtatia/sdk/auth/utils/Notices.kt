/*
 * Reports problems through a Channel of Notice and opens external apps. Failures become alert
 * notices through ResourceMapper, except a wait-for-confirmation error, which goes to its own
 * callback. An intent that no app can handle also ends as an alert rather than a crash.
 */
package ru.evtatia.sdk.auth.utils

import android.app.Activity
import android.content.*
import android.content.pm.PackageManager
import android.net.Uri
import kotlinx.coroutines.channels.Channel
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.guiCompose.views.notice.Notice

suspend fun Channel<Notice>.noticeError(message: String) = send(Notice.alert(message))

/**
 * Only a FeatureFailure can carry ErrorWaitConfirmation; any other failure, or a FeatureFailure
 * with another error, is mapped to a message.
 */
suspend fun Channel<Notice>.handleFailure(failure: Failure, resourceMapper: ResourceMapper, onWaitConfirmation: (OffsetDateTime) -> Unit) {
    val error = (failure as? FeatureFailure)?.error
    if (error is ErrorWaitConfirmation) onWaitConfirmation(error.waitTill.value) else noticeError(resourceMapper.map(failure))
}

suspend fun Context.sendEmail(email: String, notices: Channel<Notice>) =
    open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")), notices)

suspend fun Context.callPhone(phone: String, notices: Channel<Notice>) =
    open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")), notices)

suspend fun Context.openEsia(parameters: EsiaOauthCodeParameters, noticeHandler: Channel<Notice>) =
    open(Intent(Intent.ACTION_VIEW, Uri.parse(parameters.url)), noticeHandler)

private suspend fun Context.open(intent: Intent, notices: Channel<Notice>) {
    // Only a missing handler is caught; any other exception from startActivity reaches the caller.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        notices.noticeError(getString(R.string.auth_default_error))
    }
}

/**
 * Walks the ContextWrapper chain down to the first Activity; returns null when the chain ends in a
 * plain Context.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Reads the value from the app's manifest meta-data; null when there is no meta-data bundle or the
 * key is absent.
 */
fun Context.getSberIdReturnUrl(): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        ?.getString("ru.evtatia.sdk.auth.SberIdReturnUrl")
