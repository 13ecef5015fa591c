/*
 * Shows an alert dialog with one confirm action and a body text picked by process type. Both
 * callbacks go straight through to YmAlertDialog.
 */
package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.dialogs.YmAlertDialog

@Composable
@Suppress("UNUSED_PARAMETER")
fun ExpireDialog(resourceMapper: ResourceMapper, processType: ProcessType, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    YmAlertDialog(
        title = stringResource(R.string.auth_expire_dialog_title),
        text = stringResource(
            when (processType) {
                // LOGIN and ENROLLMENT have their own texts; every other process type falls back
                // to the generic one.
                ProcessType.LOGIN -> R.string.auth_expire_dialog_text_login
                ProcessType.ENROLLMENT -> R.string.auth_expire_dialog_text_enrollment
                else -> R.string.auth_expire_dialog_text
            }
        ),
        confirmText = stringResource(R.string.auth_expire_dialog_action),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}
