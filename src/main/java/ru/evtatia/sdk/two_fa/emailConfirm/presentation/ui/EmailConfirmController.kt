package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.emailConfirm.impl.*
import ru.evtatia.sdk.two_fa.ui.CodeConfirmScreen
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

@Composable
fun EmailConfirmController(
    config: Config,
    runner: EmailConfirmInteractor,
    resourceMapper: ResourceMapper,
    analyticsLogger: EmailConfirmAnalyticsLogger?,
    onFailEmailSendingMaxRetries: (SessionType) -> Unit,
    onConfirmFailed: () -> Unit,
    onConfirmSuccess: () -> Unit,
) {
    CodeConfirmScreen(
        title = R.string.two_fa_email_title,
        sentText = R.string.two_fa_email_sent,
        resendText = R.string.two_fa_email_resend,
        resourceMapper = resourceMapper,
        send = { runner.sendCode(config.processId) },
        check = { runner.confirm(config.processId, it) },
        onEntered = { analyticsLogger?.codeEntered() },
        onResent = { analyticsLogger?.codeResent() },
        onTooManySends = { onFailEmailSendingMaxRetries(SessionType.EMAIL) },
        onConfirmSuccess = onConfirmSuccess,
        onConfirmFailed = onConfirmFailed,
    )
}
