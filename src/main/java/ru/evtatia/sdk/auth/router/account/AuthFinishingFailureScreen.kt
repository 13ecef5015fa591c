/*
 * Account-graph entry for the finishing failure screen, passing its arguments straight to the
 * shared auth-flow content.
 */
package ru.evtatia.sdk.auth.router.account

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.router.auth.*
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun authFinishingFailureScreen(config: Config, resourceMapper: ResourceMapper, navigation: DefaultNavigationActions) =
    AuthFinishingFailureContent(config, resourceMapper, navigation)
