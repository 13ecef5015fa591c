package ru.evtatia.sdk.auth.passport.presentation.bottomSheets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.*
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

data class EmailTechnicalSupportBottomSheetData(val description: String)

/** The description and a button that writes to support from the phone's mail app. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailTechnicalSupportBottomSheet(
    data: EmailTechnicalSupportBottomSheetData,
    sheetState: SheetState,
    notices: Channel<Notice>,
    onDismiss: () -> Unit,
) = ModalBottomSheet(onDismiss, sheetState = sheetState) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Text(data.description, Modifier.padding(16.dp))
    Button({ scope.launch { context.sendEmail("support@$baseHost", notices) } }, Modifier.padding(16.dp)) {
        Text(stringResource(R.string.auth_support_email))
    }
}
