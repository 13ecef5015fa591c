/*
 * Screen of the successful-finish step. It sends Load with the route's token and turns each Finish
 * effect into onFinish. Meanwhile it shows a title and a progress text, with no top button and no
 * notice host.
 */
package ru.evtatia.sdk.auth.finishing.success.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.finishing.FinishingColumn
import ru.evtatia.sdk.auth.finishing.success.AuthFinishingSuccess.*
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** Asks for the account once shown and says it loads; onFinish gets the route's token and that account. */
@Composable
fun AuthFinishingSuccessController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.AuthFinishingSuccess,
    onFinish: (String, UserAccount?) -> Unit,
) {
    // Keyed on viewModel, so recomposition does not send Load again; only a new view model
    // instance does.
    LaunchedEffect(viewModel) { viewModel.handleAction(Action.Load(route.accessToken)) }
    viewModel.effects.observe { effect ->
        when (effect) {
            is Effect.Finish -> onFinish(effect.accessToken, effect.account)
        }
    }
    // With application info, the title names that app; without it, the generic title is used.
    val title = route.applicationInfo?.let { stringResource(R.string.auth_finishing_success_app, it.name) }
    FinishingColumn(0, null, title ?: stringResource(R.string.auth_finishing_success_title), null) {
        Text(stringResource(R.string.auth_finishing_success_progress))
    }
}
