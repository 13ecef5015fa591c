/*
 * SMS code screen built on CodeConfirmScreen with SMS texts; when a send fails with too many
 * attempts, it reports SMS to onFailSmsSendingMaxRetries.
 */
package ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.smsConfirm.impl.*
import ru.evtatia.sdk.two_fa.ui.CodeConfirmScreen
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

@Composable
fun SmsConfirmController(
    config: Config,
    interactor: SmsConfirmInteractor,
    resourceMapper: ResourceMapper,
    analyticsLogger: SmsConfirmAnalyticsLogger?,
    onConfirmFailed: () -> Unit,
    onConfirmSuccess: () -> Unit,
    onFailSmsSendingMaxRetries: (SessionType) -> Unit,
) {
    // The arguments are positional, so their order must match CodeConfirmScreen's parameters.
    CodeConfirmScreen(
        R.string.two_fa_sms_title, R.string.two_fa_sms_sent, R.string.two_fa_sms_resend, resourceMapper,
        config.processId, interactor, analyticsLogger, onConfirmSuccess, onConfirmFailed,
    ) { onFailSmsSendingMaxRetries(SessionType.SMS) }
}
