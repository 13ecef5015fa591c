/*
 * Builds the profile's confirmation dialogs on one shared helper. Each dialog passes its title,
 * body and action texts as string resources, plus two callbacks. The e-mail, phone and password
 * dialogs differ only in their titles. The social account dialogs take a provider's display name
 * or a ready title.
 */
package ru.evtatia.sdk.auth.passport.presentation.alertDialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.dialogs.YmAlertDialog

/** Confirming closes the dialog too. */
@Composable
private fun Confirm(title: String, text: Int, action: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    YmAlertDialog(title, stringResource(text), stringResource(action), { onDismiss(); onConfirm() }, onDismiss)

/**
 * The e-mail, phone and password dialogs share the same body text and action label.
 */
@Composable
internal fun ChangeEmailConfirmDialog(onConfirm: () -> Unit, onDismissRequest: () -> Unit) =
    Confirm(stringResource(R.string.account_change_email_title), R.string.account_code_text, R.string.account_change, onConfirm, onDismissRequest)

@Composable
internal fun ChangePhoneConfirmDialog(onConfirm: () -> Unit, onDismissRequest: () -> Unit) =
    Confirm(stringResource(R.string.account_change_phone_title), R.string.account_code_text, R.string.account_change, onConfirm, onDismissRequest)

@Composable
internal fun ChangePasswordConfirmDialog(onConfirm: () -> Unit, onDismissRequest: () -> Unit) =
    Confirm(stringResource(R.string.account_change_password_title), R.string.account_code_text, R.string.account_change, onConfirm, onDismissRequest)

@Composable
internal fun OpenSocialAccountDialog(socialAccount: OauthServiceProvider, onConfirm: () -> Unit, onDismissRequest: () -> Unit) {
    // The provider's display name is put into the dialog title.
    val name = ResourceMapper(LocalContext.current).mapServiceProviderToStringName(socialAccount)
    Confirm(stringResource(R.string.account_bind, name), R.string.account_bind_text, R.string.account_continue, onConfirm, onDismissRequest)
}

/**
 * The caller builds the title, so it can name the provider itself.
 */
@Composable
internal fun UnbindSocialAccountDialog(dialogTitle: String, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    Confirm(dialogTitle, R.string.account_unbind_text, R.string.account_unbind_action, onConfirm, onDismiss)
