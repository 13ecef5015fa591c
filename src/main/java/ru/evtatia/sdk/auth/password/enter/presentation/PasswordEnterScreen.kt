/*
 * Renders the password entry step and maps the domain state to its UI form. The screen keeps the
 * typed password locally, reports each change through onPasswordChanged and hands the final text
 * to onContinuePressed.
 */
package ru.evtatia.sdk.auth.password.enter.presentation

import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.*
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.login.presentation.StepScreen
import ru.evtatia.sdk.auth.password.enter.PasswordEnter
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.guiCompose.views.notice.Notice

internal sealed interface PasswordEnterUiState {
    data class Content(val enabled: Boolean) : PasswordEnterUiState
}

/**
 * Only State.Content gives enabled = true; any other state disables the field, Continue and
 * Forgot, but Back stays active.
 */
internal fun PasswordEnter.State.mapToUiState(): PasswordEnterUiState = PasswordEnterUiState.Content(this == PasswordEnter.State.Content)

@Composable
@Suppress("UNUSED_PARAMETER")
internal fun PasswordEnterScreen(
    state: PasswordEnterUiState,
    notices: Channel<Notice>,
    remoteConfig: RemoteConfig?,
    isVisible: Boolean,
    processType: ProcessType,
    productType: Config.ProductType,
    account: Account?,
    showServices: Boolean,
    resourceMapper: ResourceMapper,
    onBackClicked: () -> Unit,
    onSendEmailInfo: () -> Unit,
    onPasswordChanged: (String) -> Unit,
    onContinuePressed: (String) -> Unit,
) {
    // Content is the only PasswordEnterUiState subtype, and any new subtype would make this cast
    // throw.
    val enabled = (state as PasswordEnterUiState.Content).enabled
    // The password lives only in this composition and not in State. remember keeps it across
    // recompositions but not across configuration changes.
    var password by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    // Keyed on isVisible, so focus is requested each time the step becomes visible and nothing
    // happens when it hides.
    LaunchedEffect(isVisible) { if (isVisible) focus.requestFocus() }
    StepScreen(notices, R.string.auth_password_enter_title, { TextButton(onBackClicked) { Text(stringResource(R.string.auth_login_back)) } }) {
        // Joins login and name with " · " and skips the null ones; with both null the text is
        // empty.
        account?.let { Text(listOfNotNull(it.login, it.name).joinToString(" · ")) }
        OutlinedTextField(
            password,
            {
                password = it
                onPasswordChanged(it)
            },
            Modifier.focusRequester(focus),
            enabled = enabled,
            label = { Text(stringResource(R.string.auth_password_enter_hint)) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // Continue also needs a non-empty password, so an empty string is never submitted.
        Button({ onContinuePressed(password) }, enabled = enabled && password.isNotEmpty()) {
            Text(stringResource(R.string.auth_password_enter_continue))
        }
        TextButton(onSendEmailInfo, enabled = enabled) { Text(stringResource(R.string.auth_password_enter_forgot)) }
    }
}
