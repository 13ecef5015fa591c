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
    runner: SmsConfirmInteractor,
    resourceMapper: ResourceMapper,
    analyticsLogger: SmsConfirmAnalyticsLogger?,
    onConfirmFailed: () -> Unit,
    onConfirmSuccess: () -> Unit,
    onFailSmsSendingMaxRetries: (SessionType) -> Unit,
) {
    CodeConfirmScreen(
        title = R.string.two_fa_sms_title,
        sentText = R.string.two_fa_sms_sent,
        resendText = R.string.two_fa_sms_resend,
        resourceMapper = resourceMapper,
        send = { runner.sendCode(config.processId) },
        check = { runner.confirm(config.processId, it) },
        onEntered = { analyticsLogger?.codeEntered() },
        onResent = { analyticsLogger?.codeResent() },
        onTooManySends = { onFailSmsSendingMaxRetries(SessionType.SMS) },
        onConfirmSuccess = onConfirmSuccess,
        onConfirmFailed = onConfirmFailed,
    )
}
