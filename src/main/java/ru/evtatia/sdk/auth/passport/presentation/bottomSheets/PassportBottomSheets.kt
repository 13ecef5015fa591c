/*
 * Bottom sheets for the profile's outcomes: a social account message, e-mail and phone change
 * successes, and a request to write to support. Each data class carries the texts its sheet needs.
 * A private helper lays out the texts in order, followed by one button. That button closes the
 * sheet unless a sheet gives it its own action.
 */
package ru.evtatia.sdk.auth.passport.presentation.bottomSheets

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.utils.sendEmail
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/**
 * Both texts come ready-made from the caller, not from resources.
 */
data class SocialAccountBindingBottomSheetData(val description: String, val action: String)

data class ChangeEmailSuccessBottomSheetData(val email: String, val userHadEmail: Boolean)

data class ChangePhoneSuccessBottomSheetData(val phone: String)

data class EmailTechnicalSupportBottomSheetData(val description: String)

/** Texts and a button that closes the sheet, or does onAction. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Sheet(texts: List<String>, action: String, sheetState: SheetState, onDismiss: () -> Unit, onAction: () -> Unit = onDismiss) =
    ModalBottomSheet(onDismiss, sheetState = sheetState) {
        Column(Modifier.padding(16.dp)) {
            texts.forEach { Text(it) }
            Button(onAction) { Text(action) }
        }
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialAccountBindingBottomSheet(data: SocialAccountBindingBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) =
    Sheet(listOf(data.description), data.action, sheetState, onDismiss)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangeEmailSuccessBottomSheet(data: ChangeEmailSuccessBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) {
    // An account that already had an e-mail shows "changed"; an account without one shows "added".
    val title = stringResource(if (data.userHadEmail) R.string.account_email_changed else R.string.account_email_added)
    Sheet(listOf(title, data.email), stringResource(R.string.account_done), sheetState, onDismiss)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChangePhoneSuccessBottomSheet(data: ChangePhoneSuccessBottomSheetData, sheetState: SheetState, onDismiss: () -> Unit) =
    Sheet(listOf(stringResource(R.string.account_phone_changed), data.phone), stringResource(R.string.account_done), sheetState, onDismiss)

/** Offers a letter to support; without a mail app the alert goes to notices. */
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
    // This button does not close the sheet; it only starts the letter.
    Sheet(listOf(data.description), stringResource(R.string.account_write_support), sheetState, onDismiss) {
        // sendEmail suspends, so it runs in a scope tied to this composition. The address is built
        // from baseHost.
        scope.launch { context.sendEmail("support@$baseHost", notices) }
    }
}
