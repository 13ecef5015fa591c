/*
 * Hosts the account flow's navigation graph in Compose. It creates one NavController and wraps it
 * in a DefaultNavigationActions object, which every screen receives and calls to move on, go back,
 * cancel or restart. Domain processes are turned into routes by processMapper. Each AuthRoute type
 * is registered as a destination, and routes that carry non-primitive arguments supply typeMap
 * entries so navTypeOf can encode them. The graph starts at PassportProfile with the given
 * account, and system back is routed through navigation.back(), so back on the profile ends the
 * activity instead of popping.
 */
package ru.evtatia.sdk.auth.router.account

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.compose.NavHost
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.di.account.AccountEntryActivityComponent
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.ProcessMapper
import ru.evtatia.sdk.auth.router.animation.defaultEnterTransition
import ru.evtatia.sdk.auth.router.animation.defaultExitTransition
import ru.evtatia.sdk.auth.router.animation.defaultPopEnterTransition
import ru.evtatia.sdk.auth.router.animation.defaultPopExitTransition
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.router.navTypeOf
import ru.evtatia.sdk.auth.utils.ResourceMapper
import kotlin.reflect.typeOf

/**
 * Every parameter except account is passed straight through to the screen builders; account only
 * seeds the start destination.
 */
@Composable
internal fun AccountNavHost(
    component: AccountEntryActivityComponent,
    config: Config,
    account: UserAccount?,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    processMapper: ProcessMapper,
    resourceMapper: ResourceMapper,
) {
    // The context is handed only to the two confirmation screens further down.
    val context = LocalContext.current
    // This may be null, in which case cancelProcess does nothing and the flow stays open.
    val activity = LocalActivity.current

    // The controller is remembered, so it and its back stack survive recomposition of this
    // function.
    val controller = rememberNavController()

    // A new object is created on every recomposition of this function, and since it is one of the
    // remember keys below, the graph builder is recreated together with it.
    val navigation = object : DefaultNavigationActions {
        // The target route comes from processMapper. For example, if the user is on route A with
        // isAddedToBackStack false and the mapper yields B, A is popped inclusively, so back from
        // B skips A.
        override fun navigate(process: ru.evtatia.sdk.auth.api.Process, currentRoute: AuthRoute) {
            controller.navigate(processMapper.toRoute(process)) {
                // If currentRoute is in back stack, then we don't pop back stack from this route.
                // Otherwise pop back stack from currentRoute
                if (currentRoute.isAddedToBackStack.not())
                    popUpTo(currentRoute) { inclusive = true }
            }
        }

        // This applies the same back stack rule as the Process overload, but takes the route from
        // a registration process.
        override fun navigate(registrationProcess: RegistrationProcess, currentRoute: AuthRoute) {
            controller.navigate(processMapper.toRoute(registrationProcess)) {
                if (currentRoute.isAddedToBackStack.not())
                    popUpTo(currentRoute) { inclusive = true }
            }
        }

        // PassportProfile is the root of this graph, so back there closes the flow rather than
        // popping. When there is no current destination, the code falls through to popBackStack.
        override fun back() {
            val currentDestination = controller.currentDestination
            if (currentDestination != null &&
                currentDestination.hasRoute<AuthRoute.PassportProfile>()
            ) {
                cancelProcess()
            } else {
                controller.popBackStack()
            }
        }

        // The caller of the activity receives RESULT_CANCELED, and the activity is then finished;
        // the order matters because the result must be set before finishing.
        override fun cancelProcess() {
            activity?.apply {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        // This restarts the flow on a profile with no account. popUpTo(0) drops the existing
        // entries, and isAddedToBackStack = false means the next navigate from this profile pops
        // it as well.
        override fun reset() {
            controller.navigate(AuthRoute.PassportProfile(account = null, isAddedToBackStack = false)) {
                popUpTo(0)
            }
        }
    }
    // The start route carries the account passed in, so the first screen can show it without a
    // lookup.
    NavHost(
        navController = controller,
        startDestination = AuthRoute.PassportProfile(account),
        enterTransition = defaultEnterTransition,
        exitTransition = defaultExitTransition,
        popEnterTransition = defaultPopEnterTransition,
        popExitTransition = defaultPopExitTransition,
        builder = remember(resultData, component, config, remoteConfig, resourceMapper, navigation, controller, context) {
            {
                // UserAccount? is a custom type, so it needs a typeMap entry to be carried in the
                // route. Without one, type-safe navigation cannot encode or decode the account
                // argument.
                composable<AuthRoute.PassportProfile>(
                    typeMap = mapOf(typeOf<UserAccount?>() to navTypeOf<UserAccount?>())
                ) {
                    passportProfileScreen(
                        config = config,
                        remoteConfig = remoteConfig,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                    )
                }

                composable<AuthRoute.Nickname> {
                    nicknameScreen(
                        config = config,
                        resourceMapper = resourceMapper,
                        resultData = resultData,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                    )
                }

                // Each argument type of PhoneEnter that is not a primitive needs its own entry:
                // the list of calling codes, the chosen code and the optional timestamp.
                composable<AuthRoute.PhoneEnter>(
                    typeMap = mapOf(
                        typeOf<List<CountryCallingCode>>() to navTypeOf<List<CountryCallingCode>>(),
                        typeOf<CountryCallingCode?>() to navTypeOf<CountryCallingCode?>(),
                        typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(),
                    )
                ) {
                    phoneEnterScreen(
                        config = config,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                    )
                }

                // This entry uses the nullable WrappedOffsetDateTime type. Keys in typeMap must
                // match the exact nullability of the route's property.
                composable<AuthRoute.EmailEnter>(
                    typeMap = mapOf(typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>())
                ) {
                    emailEnterScreen(
                        config = config,
                        remoteConfig = remoteConfig,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                    )
                }

                // Unlike EmailEnter, this route's timestamp is non-null, so the key is
                // typeOf<WrappedOffsetDateTime>() without the question mark.
                composable<AuthRoute.EmailConfirm>(
                    typeMap = mapOf(typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>())
                ) {
                    // initializer is always null here, and context is passed in, as with the phone
                    // confirmation screen.
                    emailConfirmScreen(
                        config = config,
                        remoteConfig = remoteConfig,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                        initializer = null,
                        context = context,
                    )
                }

                // Password creation gets neither the controller nor the context, so it can leave
                // only through navigation.
                composable<AuthRoute.PasswordCreate>(
                    typeMap = mapOf(typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>())
                ) {
                    passwordCreateScreen(
                        config = config,
                        remoteConfig = remoteConfig,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                    )
                }

                // PasswordEnter carries an optional Account and a required timestamp, and both
                // need their own entries.
                composable<AuthRoute.PasswordEnter>(
                    typeMap = mapOf(
                        typeOf<Account?>() to navTypeOf<Account?>(),
                        typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>(),
                    )
                ) {
                    passwordEnterScreen(
                        config = config,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                    )
                }
                // The login screen takes the same set of inputs as the password entry screen
                // above.
                composable<AuthRoute.LoginEnter>(
                    typeMap = mapOf(typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>())
                ) {
                    loginEnterScreen(
                        config = config,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                    )
                }

                // This is the phone counterpart of EmailConfirm: the timestamp is non-null,
                // initializer is null and context is passed in.
                composable<AuthRoute.PhoneConfirm>(
                    typeMap = mapOf(typeOf<WrappedOffsetDateTime>() to navTypeOf<WrappedOffsetDateTime>())
                ) {
                    phoneConfirmScreen(
                        config = config,
                        resultData = resultData,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                        controller = controller,
                        initializer = null,
                        context = context,
                    )
                }
                // The list of candidate accounts is a custom type, so it needs an entry just like
                // the single Account above.
                composable<AuthRoute.SelectAccount>(
                    typeMap = mapOf(
                        typeOf<List<Account>>() to navTypeOf<List<Account>>(),
                        typeOf<WrappedOffsetDateTime?>() to navTypeOf<WrappedOffsetDateTime?>(),
                    )
                ) {
                    selectAccountScreen(
                        config = config,
                        resourceMapper = resourceMapper,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                    )
                }
                // The failure screen rebuilds its error from the route, so ProcessError must be
                // encodable.
                composable<AuthRoute.AuthFinishingFailure>(
                    typeMap = mapOf(typeOf<ProcessError>() to navTypeOf<ProcessError>())
                ) {
                    authFinishingFailureScreen(config = config, resourceMapper = resourceMapper, navigation = navigation)
                }
                // Routes registered without a typeMap carry no custom-typed arguments.
                composable<AuthRoute.ConfirmationHelp> {
                    confirmationHelpScreen(config = config, navigation = navigation)
                }
                composable<AuthRoute.OauthFailure> {
                    oauthFailureScreen(navigation)
                }
                composable<AuthRoute.PasswordFinish> {
                    // Only config, navigation and the component reach this final screen; it gets
                    // no resultData.
                    passwordFinishScreen(
                        config = config,
                        navigation = navigation,
                        accountEntryActivityComponent = component,
                    )
                }
            }
        }
    )
    // This makes the system back gesture follow the same path as the in-screen back actions,
    // including cancelling on the profile root.
    BackHandler { navigation.back() }
}
