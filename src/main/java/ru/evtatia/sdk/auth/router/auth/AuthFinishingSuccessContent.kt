/*
 * Shows the finishing success screen. The controller gets a view model built on the user-account
 * repository, the current entry's AuthFinishingSuccess route, and onFinish, which takes a String
 * and a UserAccount that may be null.
 */
package ru.evtatia.sdk.auth.router.auth

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.finishing.entryRoute
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessInteractorImpl
import ru.evtatia.sdk.auth.finishing.success.impl.AuthFinishingSuccessViewModelFactory
import ru.evtatia.sdk.auth.finishing.success.presentation.AuthFinishingSuccessController
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.utils.ResourceMapper

@Composable
internal fun AuthFinishingSuccessContent(
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    component: AuthEntryActivityComponent,
    onFinish: (String, UserAccount?) -> Unit,
) {
    // A new interactor is built on each recomposition, but the factory only uses it when the view
    // model is first created for this entry.
    val interactor = AuthFinishingSuccessInteractorImpl(component.userAccountRepository)
    AuthFinishingSuccessController(
        viewModel(factory = AuthFinishingSuccessViewModelFactory(interactor, null)),
        entryRoute<AuthRoute.AuthFinishingSuccess>(),
        onFinish,
    )
}
