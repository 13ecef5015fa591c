package ru.evtatia.sdk.auth.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import kotlinx.coroutines.channels.Channel
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.model.ErrorWaitConfirmation
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.guiCompose.views.notice.Notice

suspend fun Channel<Notice>.noticeError(message: String) = send(Notice.alert(message))

/** A failure that asks to wait for the next code goes to onWaitConfirmation; any other is an alert. */
suspend fun Channel<Notice>.handleFailure(
    failure: Failure,
    resourceMapper: ResourceMapper,
    onWaitConfirmation: (OffsetDateTime) -> Unit,
) {
    val error = (failure as? FeatureFailure)?.error
    if (error is ErrorWaitConfirmation) onWaitConfirmation(error.waitTill.value) else noticeError(resourceMapper.map(failure))
}

suspend fun Context.sendEmail(email: String, notices: Channel<Notice>) =
    open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")), notices)

suspend fun Context.callPhone(phone: String, notices: Channel<Notice>) =
    open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")), notices)

/** Opens the ESIA page where the user grants the code. */
suspend fun Context.openEsia(parameters: EsiaOauthCodeParameters, noticeHandler: Channel<Notice>) =
    open(Intent(Intent.ACTION_VIEW, Uri.parse(parameters.url)), noticeHandler)

/** Without an app to open intent, the user gets the default error. */
private suspend fun Context.open(intent: Intent, notices: Channel<Notice>) {
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        notices.noticeError(getString(R.string.auth_default_error))
    }
}

tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/** The address Sber ID returns to: the host app's meta-data "ru.evtatia.sdk.auth.SberIdReturnUrl", or null. */
fun Context.getSberIdReturnUrl(): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        ?.getString("ru.evtatia.sdk.auth.SberIdReturnUrl")
