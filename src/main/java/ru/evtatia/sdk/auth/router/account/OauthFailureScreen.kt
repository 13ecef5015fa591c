package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.router.auth.*

@Composable
internal fun oauthFailureScreen(navigation: DefaultNavigationActions) = OauthFailureContent(navigation)
