/*
 * Bottom sheet offering the two ways of reaching support. It only draws and forwards clicks, and
 * onDismiss is called on the sheet's dismiss request. The caller owns sheetState and decides
 * whether the sheet is shown.
 */
package ru.evtatia.sdk.auth.finishing.failure.presentation.bottomSheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.WideButton

/** Support's two ways: a call to supportPhone, or an e-mail. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportBottomSheet(
    supportPhone: String,
    sheetState: SheetState,
    sendEmail: () -> Unit,
    callPhone: () -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text(stringResource(R.string.auth_finishing_support_title), style = MaterialTheme.typography.titleLarge)
            // The phone number is formatted into the call label. This plain Button is sized to its
            // text, unlike the full-width e-mail button below it.
            Button(onClick = callPhone) { Text(stringResource(R.string.auth_finishing_support_call, supportPhone)) }
            WideButton(R.string.auth_finishing_support_email, sendEmail)
        }
    }
}
