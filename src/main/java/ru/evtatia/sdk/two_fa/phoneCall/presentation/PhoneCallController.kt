/*
 * Call code screen built on CodeConfirmScreen with call texts. After too many call requests it
 * reports nextSessionType to the caller. If that type is UNKNOWN_ENUM, only the error message is
 * shown.
 */
package ru.evtatia.sdk.two_fa.phoneCall.presentation

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.Config
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.phoneCall.impl.*
import ru.evtatia.sdk.two_fa.ui.CodeConfirmScreen
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

@Composable
fun PhoneCallController(
    config: Config,
    interactor: PhoneCallInteractor,
    resourceMapper: ResourceMapper,
    nextSessionType: SessionType,
    analyticsLogger: PhoneCallAnalyticsLogger?,
    onConfirmFailed: () -> Unit,
    onCallPhoneAgainMaxRetriesError: (SessionType) -> Unit,
    onConfirmSuccess: () -> Unit,
) {
    CodeConfirmScreen(
        R.string.two_fa_call_title, R.string.two_fa_call_sent, R.string.two_fa_call_again, resourceMapper,
        config.processId, interactor, analyticsLogger, onConfirmSuccess, onConfirmFailed,
    ) { if (nextSessionType != SessionType.UNKNOWN_ENUM) onCallPhoneAgainMaxRetriesError(nextSessionType) }
}
