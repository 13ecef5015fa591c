package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.create.PasswordCreate.Rule
import ru.evtatia.sdk.auth.ui.compose.StepColumn
import ru.evtatia.sdk.guiCompose.views.notice.Notice

private val ruleTexts = mapOf(
    Rule.LENGTH to R.string.auth_password_rule_length,
    Rule.DIGIT to R.string.auth_password_rule_digit,
    Rule.CASE to R.string.auth_password_rule_case,
    Rule.SYMBOLS to R.string.auth_password_rule_symbols,
)

/** The password field, its rules marked kept (✓) or not (•), and "Продолжить". */
@Composable
internal fun PasswordCreateScreen(
    state: PasswordCreateUiState,
    notices: Channel<Notice>,
    onBack: () -> Unit,
    onPasswordChanged: (String) -> Unit,
    onContinue: () -> Unit,
) {
    val content = state as PasswordCreateUiState.Content
    StepColumn(notices, stringResource(R.string.auth_password_create_title), onBack) {
        OutlinedTextField(
            value = content.password,
            onValueChange = onPasswordChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.auth_password_create_hint)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        content.rules.forEach { (rule, kept) ->
            Text(
                (if (kept) "✓ " else "• ") + stringResource(ruleTexts.getValue(rule)),
                color = if (kept) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Button(onClick = onContinue, enabled = content.continueEnabled, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.auth_step_continue))
        }
    }
}
