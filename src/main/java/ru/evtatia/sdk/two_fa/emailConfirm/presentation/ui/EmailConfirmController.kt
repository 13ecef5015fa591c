/*
 * Email code screen built on CodeConfirmScreen with email texts. The trailing lambda runs only
 * when a send fails with too many attempts, and it reports EMAIL to the caller.
 */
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
    interactor: EmailConfirmInteractor,
    resourceMapper: ResourceMapper,
    analyticsLogger: EmailConfirmAnalyticsLogger?,
    onFailEmailSendingMaxRetries: (SessionType) -> Unit,
    onConfirmFailed: () -> Unit,
    onConfirmSuccess: () -> Unit,
) {
    CodeConfirmScreen(
        R.string.two_fa_email_title, R.string.two_fa_email_sent, R.string.two_fa_email_resend, resourceMapper,
        config.processId, interactor, analyticsLogger, onConfirmSuccess, onConfirmFailed,
    ) { onFailEmailSendingMaxRetries(SessionType.EMAIL) }
}
