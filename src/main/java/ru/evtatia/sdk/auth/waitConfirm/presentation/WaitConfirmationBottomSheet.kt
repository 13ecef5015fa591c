/*
 * A bottom sheet telling the user to wait until a given moment, shown as local clock time. Closing
 * by swipe, by an outside tap or by the button all call onDismiss.
 */
package ru.evtatia.sdk.auth.waitConfirm.presentation

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.threeten.bp.*
import org.threeten.bp.format.DateTimeFormatter
import ru.evtatia.sdk.auth.R

data class WaitConfirmationBottomSheetData(val waitTill: OffsetDateTime)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WaitConfirmationBottomSheet(data: WaitConfirmationBottomSheetData, modalBottomSheetState: SheetState, onDismiss: () -> Unit) {
    /**
     * The instant is moved to the device's time zone before formatting, so 12:30 at offset +00:00
     * shows as 15:30 on a device at UTC+3. Only hours and minutes are shown, with no date.
     */
    val time = data.waitTill.atZoneSameInstant(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("HH:mm"))
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = modalBottomSheetState) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.auth_wait_confirmation_title), style = MaterialTheme.typography.titleLarge)
            Text(stringResource(R.string.auth_wait_confirmation_text, time), Modifier.padding(vertical = 16.dp))
            Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.auth_wait_confirmation_action))
            }
        }
    }
}
