/*
 * Hosts the account-selection step: the component supplies the view model factory, and the
 * controller gets the view model, the route inferred from its parameter type, the config, resource
 * mapper and navigation actions.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.di.auth.*
import ru.evtatia.sdk.auth.select.presentation.SelectAccountController
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun SelectAccountContent(
    config: Config,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
) = SelectAccountController(viewModel(factory = component.selectAccountViewModelFactory()), entryRoute(), config, resourceMapper, navigationActions)
