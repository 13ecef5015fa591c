/*
 * Builds a text-only screen from two string resources; FinishingColumn gets the step-back label,
 * the back action, the title and null for its fourth argument.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.finishing.FinishingColumn

/** What identification is; the one way out is back. */
@Composable
internal fun IdentificationInfoContent(navigationActions: DefaultNavigationActions) {
    val title = stringResource(R.string.auth_identification_title)
    FinishingColumn(R.string.auth_step_back, navigationActions::back, title, null) {
        Text(stringResource(R.string.auth_identification_text))
    }
}
