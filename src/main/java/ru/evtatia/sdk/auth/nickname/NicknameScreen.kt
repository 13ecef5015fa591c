/*
 * Name-change form. The field edits the name, and Save is enabled only for a non-blank name when
 * not already saving, matching the reducer's guard. Back goes to the caller, and notices appear
 * over the box's bottom.
 */
package ru.evtatia.sdk.auth.nickname

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.guiCompose.views.notice.*

@Composable
internal fun NicknameScreen(
    state: Nickname.State,
    notices: Channel<Notice>,
    onNameChange: (String) -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
) = Box(Modifier.padding(16.dp)) {
    Column {
        OutlinedTextField(state.name, onNameChange, label = { Text(stringResource(R.string.account_nickname)) }, singleLine = true)
        Button(onSave, enabled = state.name.isNotBlank() && !state.saving) { Text(stringResource(R.string.account_save)) }
        TextButton(onBack) { Text(stringResource(R.string.account_back)) }
    }
    // Without fillMaxSize the Box wraps the column, so this bottom is the column's bottom.
    NoticeHost(notices, Modifier.align(Alignment.BottomCenter))
}
