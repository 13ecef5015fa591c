/*
 * Hosts the final password step; the controller gets a view model from a new factory, this entry's
 * route inferred from its parameter type, the config and navigation actions.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.password.finish.PasswordFinishViewModelFactory
import ru.evtatia.sdk.auth.password.finish.presentation.PasswordFinishController

@Composable
internal fun PasswordFinishContent(config: Config, navigationActions: DefaultNavigationActions, component: AuthEntryActivityComponent) =
    PasswordFinishController(viewModel(factory = PasswordFinishViewModelFactory()), entryRoute(), config, navigationActions)
