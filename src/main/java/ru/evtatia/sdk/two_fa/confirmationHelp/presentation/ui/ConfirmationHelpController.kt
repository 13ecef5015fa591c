/*
 * Help screen for a confirmation channel. Email sessions get the email text and every other type
 * gets the SMS text. The optional action button does the same as back.
 */
package ru.evtatia.sdk.two_fa.confirmationHelp.presentation.ui

import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.ui.TwoFaColumn

@Composable
fun ConfirmationHelpController(sessionType: SessionType, actionVisible: Boolean, onBackClick: () -> Unit) {
    TwoFaColumn {
        TextButton(onClick = onBackClick) { Text(stringResource(R.string.two_fa_back)) }
        Text(stringResource(R.string.two_fa_help_title), style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(
                if (sessionType == SessionType.EMAIL) R.string.two_fa_help_email else R.string.two_fa_help_sms
            )
        )
        if (actionVisible) {
            Button(onClick = onBackClick) { Text(stringResource(R.string.two_fa_help_action)) }
        }
    }
}
