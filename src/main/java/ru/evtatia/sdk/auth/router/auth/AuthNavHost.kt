/*
 * Builds the Compose navigation graph for the authentication flow, starting at the AuthLoading
 * route. A single NavHostController and one DefaultNavigationActions object are shared by every
 * screen. Screens report the next Process or RegistrationProcess, ProcessMapper turns it into an
 * AuthRoute, and navigationActions moves the back stack. Routes whose arguments are custom types
 * register NavTypes through typeMap. The flow ends in one of two ways: the success screen returns
 * a token to AuthEntryActivity, or cancelProcess finishes the activity with RESULT_CANCELED.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.typeOf
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.di.auth.AuthEntryActivityComponent
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.navTypeOf
import ru.evtatia.sdk.auth.router.animation.defaultEnterTransition
import ru.evtatia.sdk.auth.router.animation.defaultExitTransition
import ru.evtatia.sdk.auth.router.animation.defaultPopEnterTransition
import ru.evtatia.sdk.auth.router.animation.defaultPopExitTransition
import ru.evtatia.sdk.auth.utils.ResourceMapper

/**
 * The injected dependencies are passed straight down to the screen composables. Each screen gets
 * only the subset it needs, so changing a screen's parameters means editing only its own
 * composable block.
 */
@Composable
internal fun AuthNavHost(
    component: AuthEntryActivityComponent,
    config: Config,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    processMapper: ProcessMapper,
    resourceMapper: ResourceMapper,
) {
    // Only EmailConfirmContent and PhoneConfirmContent receive this context.
    val context = LocalContext.current
    // This can be null, so cancelProcess uses safe calls, while finishAuthWithResult casts without
    // checking.
    val activity = LocalActivity.current

    // Relies on the host activity being an AuthEntryActivity. It is reached only through the
    // onFinish lambda of the success screen.
    fun finishAuthWithResult(accessToken: String, userAccount: UserAccount?) {
        (activity as AuthEntryActivity).finishWithResult(accessToken, userAccount)
    }

    // rememberNavController keeps the same controller and back stack across recompositions.
    // Because of that, the actions object below can be rebuilt each time and still act on the same
    // stack.
    val navController: NavHostController = rememberNavController()
    val navigationActions = object : DefaultNavigationActions {
        // The route is derived from the process by ProcessMapper. If the current route is not
        // meant to stay in history, it is popped inclusively before the push. Example: with stack
        // [Loading, PhoneEnter], moving from a PhoneEnter whose isAddedToBackStack is false to
        // PhoneConfirm gives [Loading, PhoneConfirm]. If the flag is true, it gives [Loading,
        // PhoneEnter, PhoneConfirm].
        override fun navigate(process: Process, currentRoute: AuthRoute) {
            navController.navigate(processMapper.toRoute(process)) {
                if (!currentRoute.isAddedToBackStack) {
                    popUpTo(currentRoute) { inclusive = true }
                }
            }
        }

        // Same back-stack rule as above, using the registration overload of ProcessMapper.
        override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
            navController.navigate(processMapper.toRoute(registrationProcess)) {
                if (!currentRoute.isAddedToBackStack) {
                    popUpTo(currentRoute) { inclusive = true }
                }
            }
        }

        // Going back onto AuthLoading would re-enter the loading step. When the previous entry is
        // AuthLoading, the whole flow is cancelled instead of popping. Example: with stack
        // [AuthLoading, EmailEnter], back() cancels, while with [AuthLoading, EmailEnter,
        // EmailConfirm] it returns to EmailEnter.
        override fun back() {
            if (navController.previousBackStackEntry?.destination?.hasRoute<AuthRoute.AuthLoading>() == true) {
                cancelProcess()
            } else {
                navController.popBackStack()
            }
        }

        // The result is set before finish so the caller receives the cancelled result. If activity
        // is null, neither call runs.
        override fun cancelProcess() {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }

        // popUpTo(0) clears the entire back stack before pushing a fresh AuthLoading, so the flow
        // restarts with nothing behind it.
        override fun reset() {
            navController.navigate(AuthRoute.AuthLoading()) {
                popUpTo(0)
            }
        }
    }

    // The default transitions set here apply to every route below.
    NavHost(
        navController = navController,
        startDestination = AuthRoute.AuthLoading(),
        enterTransition = defaultEnterTransition,
        exitTransition = defaultExitTransition,
        popEnterTransition = defaultPopEnterTransition,
        popExitTransition = defaultPopExitTransition,
    ) {
        // The loading screen receives no navController, so it can move on only through
        // navigationActions.
        composable<AuthRoute.AuthLoading> {
            LoadingContent(
                config,
                resultData,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        // Each custom argument type of a route must have a NavType in typeMap, or the route cannot
        // be built from its arguments. The flag passed to navTypeOf matches the type's
        // nullability: CountryCallingCode? uses true, and List<CountryCallingCode> uses false.
        composable<AuthRoute.PhoneEnter>(
            typeMap = mapOf(
                typeOf<List<CountryCallingCode>>() to navTypeOf<List<CountryCallingCode>>(false),
                typeOf<CountryCallingCode?>() to navTypeOf<CountryCallingCode?>(true),
                typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(true),
            )
        ) {
            PhoneEnterContent(
                resultData,
                config,
                resourceMapper,
                navigationActions,
                navController,
                component,
            )
        }
        // Here the WrappedOffsetDateTime argument is nullable. EmailConfirm, PasswordEnter,
        // LoginEnter and PhoneConfirm register it as non-null.
        composable<AuthRoute.EmailEnter>(
            typeMap = mapOf(
                typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(true),
            )
        ) {
            EmailEnterContent(
                config,
                remoteConfig,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        // This screen gets navController as well as navigationActions, as do PhoneEnter,
        // LoginEnter and PhoneConfirm.
        composable<AuthRoute.EmailConfirm>(
            typeMap = mapOf(
                typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(false),
            )
        ) {
            EmailConfirmContent(
                resultData,
                remoteConfig,
                resourceMapper,
                config,
                navigationActions,
                navController,
                context,
                component,
            )
        }
        composable<AuthRoute.PasswordCreate>(
            typeMap = mapOf(
                typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(true),
            )
        ) {
            PasswordCreateContent(
                resultData,
                remoteConfig,
                config,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        // The Account argument may be absent, so its NavType is registered as nullable.
        composable<AuthRoute.PasswordEnter>(
            typeMap = mapOf(
                typeOf<Account?>() to navTypeOf<Account?>(true),
                typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(false),
            )
        ) {
            PasswordEnterContent(
                config,
                resultData,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        composable<AuthRoute.LoginEnter>(
            typeMap = mapOf(
                typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(false),
            )
        ) {
            LoginEnterContent(
                resultData,
                config,
                resourceMapper,
                navigationActions,
                navController,
                component,
            )
        }
        composable<AuthRoute.PhoneConfirm>(
            typeMap = mapOf(
                typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(false),
            )
        ) {
            PhoneConfirmContent(
                resultData,
                config,
                resourceMapper,
                navigationActions,
                navController,
                context,
                component,
            )
        }
        // The account list is required, while the timestamp may be null.
        composable<AuthRoute.SelectAccount>(
            typeMap = mapOf(
                typeOf<List<Account>>() to navTypeOf<List<Account>>(false),
                typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(true),
            )
        ) {
            SelectAccountContent(
                config,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        // Both the social-binding result and the application info are optional on this route.
        composable<AuthRoute.AuthFinishingSuccess>(
            typeMap = mapOf(
                typeOf<BindSocialAccountResult?>() to navTypeOf<BindSocialAccountResult?>(true),
                typeOf<ApplicationInfo?>() to navTypeOf<ApplicationInfo?>(true),
            )
        ) {
            // This is the only screen wired to finish the flow with a token. The onFinish lambda
            // forwards the token and account to the activity through finishAuthWithResult.
            AuthFinishingSuccessContent(
                resourceMapper,
                navigationActions,
                component,
                onFinish = { accessToken, userAccount -> finishAuthWithResult(accessToken, userAccount) },
            )
        }
        // The failure screen gets no component and leaves only through navigationActions.
        composable<AuthRoute.AuthFinishingFailure>(
            typeMap = mapOf(
                typeOf<ProcessError>() to navTypeOf<ProcessError>(false),
            )
        ) {
            AuthFinishingFailureContent(
                config,
                resourceMapper,
                navigationActions,
            )
        }
        // Routes with no typeMap can carry only argument types that Navigation serializes by
        // default.
        composable<AuthRoute.ConfirmationHelp> {
            ConfirmationHelpContent(
                config,
                navigationActions,
            )
        }
        composable<AuthRoute.IdentificationInfo> {
            IdentificationInfoContent(
                navigationActions,
            )
        }
        // A ProcessError is required here, just as on AuthFinishingFailure.
        composable<AuthRoute.OauthNotFound>(
            typeMap = mapOf(
                typeOf<ProcessError>() to navTypeOf<ProcessError>(false),
            )
        ) {
            OauthNotFoundContent(
                remoteConfig,
                resourceMapper,
                navigationActions,
                component,
            )
        }
        composable<AuthRoute.OauthFailure> {
            OauthFailureContent(
                navigationActions,
            )
        }
        composable<AuthRoute.PasswordFinish> {
            PasswordFinishContent(
                config,
                navigationActions,
                component,
            )
        }
        composable<AuthRoute.AcceptTerms> {
            AcceptTermsContent(
                config,
                resourceMapper,
                navigationActions,
                component,
            )
        }
    }

    // System Back does what the screens' "Назад" does: navigationActions.back().
    BackHandler {
        // This handler is composed after NavHost, so it takes precedence over NavHost's own back
        // handling. Because of that, the AuthLoading check in back() also applies to the system
        // back gesture.
        navigationActions.back()
    }
}
