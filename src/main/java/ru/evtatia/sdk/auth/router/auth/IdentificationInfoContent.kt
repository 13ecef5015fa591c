package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.identification.presentation.IdentificationInfoScreen

@Composable
internal fun IdentificationInfoContent(navigationActions: DefaultNavigationActions) {
    IdentificationInfoScreen(onBack = navigationActions::back)
}
