package ru.evtatia.sdk.auth.passport.presentation.bottomSheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.baseHost
import ru.evtatia.sdk.auth.utils.sendEmail
import ru.evtatia.sdk.guiCompose.views.notice.Notice

data class SocialAccountBindingBottomSheetData(val description: String, val action: String)

data class ChangeEmailSuccessBottomSheetData(val email: String, val userHadEmail: Boolean)

data class ChangePhoneSuccessBottomSheetData(val phone: String)

data class EmailTechnicalSupportBottomSheetData(val description: String)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Sheet(sheetState: SheetState, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) =
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }

/** A title, a text and one button that closes the sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DoneSheet(title: String, text: String?, action: String, sheetState: SheetState, onDismiss: () -> Unit) =
    Sheet(sheetState, onDismiss) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        text?.let { Text(it) }
        Button(onClick = onDismiss) { Text(action) }
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialAccountBindingBottomSheet(data: SocialAccountBindingBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) =
    DoneSheet(data.description, null, data.action, sheetState, onDismiss)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeEmailSuccessBottomSheet(data: ChangeEmailSuccessBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) =
    DoneSheet(
        stringResource(if (data.userHadEmail) R.string.account_email_changed else R.string.account_email_added),
        data.email, stringResource(R.string.account_done), sheetState, onDismiss,
    )

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangePhoneSuccessBottomSheet(data: ChangePhoneSuccessBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) =
    DoneSheet(stringResource(R.string.account_phone_changed), data.phone, stringResource(R.string.account_done), sheetState, onDismiss)

/** Offers a letter to the support service; without a mail app the user gets an alert on notices. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EmailTechnicalSupportBottomSheet(
    data: EmailTechnicalSupportBottomSheetData,
    sheetState: SheetState,
    notices: Channel<Notice>,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Sheet(sheetState, onDismiss) {
        Text(data.description)
        Button(onClick = { scope.launch { context.sendEmail("support@$baseHost", notices) } }) {
            Text(stringResource(R.string.account_write_support))
        }
        TextButton(onClick = onDismiss) { Text(stringResource(R.string.account_close)) }
    }
}
