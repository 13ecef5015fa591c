/*
 * Shared code-entry screen for SMS, email and call confirmation. It sends a code once on first
 * display, then lets the user type digits and confirm, resend or close. Every network call goes
 * through run, which allows one request at a time and turns a TwoFaException into an on-screen
 * message.
 */
package ru.evtatia.sdk.two_fa.ui

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.two_fa.analytics.CodeAnalyticsLogger
import ru.evtatia.sdk.two_fa.api.*
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

/**
 * Full-size padded column with fixed spacing, used by every two-factor screen.
 */
@Composable
internal fun TwoFaColumn(content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp), content = content)
}

@Composable
internal fun CodeConfirmScreen(
    title: Int,
    sentText: Int,
    resendText: Int,
    resourceMapper: ResourceMapper,
    processId: String,
    interactor: CodeInteractor,
    analyticsLogger: CodeAnalyticsLogger?,
    onConfirmSuccess: () -> Unit,
    onConfirmFailed: () -> Unit,
    onTooManySends: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var sent by rememberSaveable { mutableStateOf(false) }
    var code by rememberSaveable { mutableStateOf("") }
    var message by rememberSaveable { mutableStateOf<String?>(null) }
    // Plain remember, unlike the others, so a recreated screen always starts not busy.
    var busy by remember { mutableStateOf(false) }
    val sentMessage = stringResource(sentText)

    fun run(sending: Boolean, block: suspend () -> Unit) {
        // Calls are ignored while a request is running, so a double tap never starts two requests.
        if (busy) return
        busy = true
        scope.launch {
            try {
                block()
            } catch (e: TwoFaException) {
                message = resourceMapper.error(e)
                // Too many attempts triggers onTooManySends only for sends; a confirm rejected the
                // same way just shows the message.
                if (sending && e.code == TwoFaException.TOO_MANY) onTooManySends()
            } finally {
                // Reset in finally, so busy also clears if the coroutine is cancelled.
                busy = false
            }
        }
    }

    fun sendCode() = run(sending = true) {
        interactor.sendCode(processId)
        // The sent text is set only after the request succeeds.
        message = sentMessage
    }

    LaunchedEffect(Unit) {
        // sent survives recreation, so the automatic first send happens once per screen even after
        // a configuration change.
        if (!sent) {
            sent = true
            sendCode()
        }
    }
    TwoFaColumn {
        Text(stringResource(title), style = MaterialTheme.typography.titleLarge)
        message?.let { Text(it) }
        // Non-digits are dropped from input, so pasting "12-34" leaves "1234".
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.filter(Char::isDigit) },
            label = { Text(stringResource(R.string.two_fa_code)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        // codeEntered is logged on each tap, before the result is known.
        Button(
            enabled = code.isNotEmpty() && !busy,
            onClick = {
                analyticsLogger?.codeEntered()
                run(sending = false) {
                    interactor.confirm(processId, code)
                    // Runs only when confirm did not throw.
                    onConfirmSuccess()
                }
            },
        ) { Text(stringResource(R.string.two_fa_confirm)) }
        TextButton(enabled = !busy, onClick = {
            analyticsLogger?.codeResent()
            sendCode()
        }) { Text(stringResource(resendText)) }
        TextButton(onClick = onConfirmFailed) { Text(stringResource(R.string.two_fa_close)) }
    }
}
