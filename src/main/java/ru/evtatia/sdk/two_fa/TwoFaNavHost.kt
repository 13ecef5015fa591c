/*
 * Runs the two-factor confirmation flow as a Compose navigation graph. The entry screen reports
 * which session types to try, and the host steps through them one at a time. The first reported
 * type picks the opening screen, and the remaining types wait in a remembered queue that the
 * phone-call screen draws from once it runs out of retries. SMS and email screens can push a help
 * screen on top of themselves, while switching between confirmation methods clears the whole back
 * stack first. Success and failure from the confirmation screens go straight to the caller's
 * callbacks.
 */
package ru.evtatia.sdk.two_fa

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.confirmationHelp.presentation.ui.ConfirmationHelpController
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmAnalyticsLogger
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmInteractor
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmController
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.entryPoint.presentation.ui.EntryPointController
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallAnalyticsLogger
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallInteractor
import ru.evtatia.sdk.two_fa.phoneCall.presentation.PhoneCallController
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmAnalyticsLogger
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmInteractor
import ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui.SmsConfirmController
import ru.evtatia.sdk.two_fa.utils.ResourceMapper

/**
 * Length in milliseconds of every horizontal slide in this graph, used as the duration of each
 * tween.
 */
private const val DEFAULT_SLIDE_ANIMATION_DURATION = 250

/**
 * The success and close callbacks are shared by all the confirmation screens, and a null
 * analyticsLogger means no screen-specific logger is built.
 */
@Composable
fun TwoFaNavHost(
    entryPointInteractor: EntryPointInteractor,
    smsConfirmInteractor: SmsConfirmInteractor,
    phoneCallInteractor: PhoneCallInteractor,
    emailConfirmInteractor: EmailConfirmInteractor,
    config: Config,
    resourceMapper: ResourceMapper,
    analyticsLogger: AnalyticsLogger?,
    onConfirmSuccess: () -> Unit,
    onConfirmClosed: () -> Unit,
) {
    // The queue below is kept only by remember, so it lasts across recompositions of this host but
    // is not saved state.
    val navController = rememberNavController()
    // Session types still to be offered, consumed in order
    val availableSessionOptions = remember { mutableListOf<SessionType>() }

    // Default transitions: a new screen appears without animation while the old one slides off to
    // the left, and on back the revealed screen slides in again from the left.
    NavHost(
        navController = navController,
        startDestination = Route.EntryPoint,
        enterTransition = {
            EnterTransition.None
        },
        exitTransition = {
            slideOutHorizontally(
                animationSpec = tween(
                    durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION,
                    delayMillis = 0
                ),
                targetOffsetX = { -it }
            )
        },
        popEnterTransition = {
            slideInHorizontally(
                animationSpec = tween(
                    durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION,
                    delayMillis = 0
                ),
                initialOffsetX = { -it }
            )
        }
    ) {
        composable<Route.EntryPoint> {
            EntryPointController(
                config = config,
                interactor = entryPointInteractor,
                resourceMapper = resourceMapper,
                onConfirmFailed = onConfirmClosed,
                onConfirmSuccess = { options ->
                    if (options.isNotEmpty()){
                        availableSessionOptions.addAll(options)
                        // Both getNextAvailableSession calls remove from the queue, and named
                        // arguments run in the order written. With options [PHONE_CALL, SMS,
                        // EMAIL] the route is PhoneCall(SMS) and the queue is left as [EMAIL].
                        // With a single option the next type is UNKNOWN_ENUM.
                        navController.navigate(
                            route = navigateTo(
                                type = availableSessionOptions.getNextAvailableSession(),
                                nextSessionType = availableSessionOptions.getNextAvailableSession(),
                            )
                        ) {
                            // Popping up to the graph's own id inclusively empties the back stack,
                            // so back cannot return to the entry screen.
                            popUpTo(navController.graph.id) {
                                inclusive = true
                            }
                        }
                    } else {
                        // No session types to confirm, so the flow is treated as finished.
                        onConfirmSuccess()
                    }
                },
            )
        }

        // Exhausting SMS retries opens the help screen above this one, so the SMS screen stays on
        // the stack to come back to.
        composable<Route.SmsConfirm> {
            SmsConfirmController(
                config = config,
                interactor = smsConfirmInteractor,
                resourceMapper = resourceMapper,
                analyticsLogger = analyticsLogger?.let { SmsConfirmAnalyticsLogger(it) },
                onConfirmFailed = onConfirmClosed,
                onConfirmSuccess = onConfirmSuccess,
                onFailSmsSendingMaxRetries = { type ->
                    navController.navigate(Route.ConfirmationHelp(type))
                },
            )
        }

        // Email follows the same pattern as SMS: after too many retries it stacks the help screen
        // on top of itself.
        composable<Route.EmailConfirm> {
            EmailConfirmController(
                config = config,
                interactor = emailConfirmInteractor,
                resourceMapper = resourceMapper,
                analyticsLogger = analyticsLogger?.let { EmailConfirmAnalyticsLogger(it) },
                onFailEmailSendingMaxRetries = { type ->
                    navController.navigate(Route.ConfirmationHelp(type))
                },
                onConfirmFailed = onConfirmClosed,
                onConfirmSuccess = onConfirmSuccess,
            )
        }

        // The following session type is carried in the route argument, taken from the queue when
        // this route was built.
        composable<Route.PhoneCall> {backStackEntry ->
            val phoneCallRoute = backStackEntry.toRoute<Route.PhoneCall>()
            // When calls run out of retries, the type the screen reports becomes the new screen,
            // and the queue supplies that screen's own next type. The back stack is cleared again,
            // as at entry. A reported type other than SMS, EMAIL or PHONE_CALL makes navigateTo
            // throw.
            PhoneCallController(
                config = config,
                interactor = phoneCallInteractor,
                resourceMapper = resourceMapper,
                nextSessionType = phoneCallRoute.nextSessionType,
                analyticsLogger = analyticsLogger?.let { PhoneCallAnalyticsLogger(it) },
                onConfirmFailed = onConfirmClosed,
                onCallPhoneAgainMaxRetriesError = { type ->
                    navController.navigate(
                        route = navigateTo(
                            type = type,
                            nextSessionType = availableSessionOptions.getNextAvailableSession(),
                        )
                    ) {
                        popUpTo(navController.graph.id) {
                            inclusive = true
                        }
                    }
                },
                onConfirmSuccess = onConfirmSuccess,
            )
        }
        // The help screen overrides the defaults. It slides in from the right both when opened and
        // when returned to, and slides out to the right when popped.
        composable<Route.ConfirmationHelp>(
            enterTransition = {
                slideInHorizontally(
                    animationSpec = tween(
                        durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION,
                        delayMillis = 0
                    ),
                    initialOffsetX = { it }
                )
            },
            popEnterTransition = {
                slideInHorizontally(
                    animationSpec = tween(
                        durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION,
                        delayMillis = 0
                    ),
                    initialOffsetX = { it }
                )
            },
            popExitTransition = {
                slideOutHorizontally(
                    animationSpec = tween(
                        durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION,
                        delayMillis = 0
                    ),
                    targetOffsetX = { it }
                )
            }
        ) { backStackEntry ->
            val sessionType = backStackEntry.toRoute<Route.ConfirmationHelp>().sessionType
            // Back pops only this help screen, returning to the SMS or email screen that pushed
            // it.
            ConfirmationHelpController(
                sessionType = sessionType,
                actionVisible = config.confirmationHelpActionVisible,
                onBackClick = navController::popBackStack,
            )
        }
    }

}

/**
 * Removes and returns the head of the queue. When the queue is empty it returns UNKNOWN_ENUM
 * instead, so callers never get an empty-list exception.
 */
private fun MutableList<SessionType>.getNextAvailableSession(): SessionType {
    return if (isNotEmpty()) {
        this.removeAt(0)
    } else {
        SessionType.UNKNOWN_ENUM
    }
}

/**
 * Maps a session type to its route. Only PHONE_CALL uses nextSessionType, and every other value,
 * including null and UNKNOWN_ENUM, throws IllegalArgumentException.
 */
private fun navigateTo(
    type: SessionType?,
    nextSessionType: SessionType,
): Route {
    return when (type) {
        SessionType.SMS -> Route.SmsConfirm
        SessionType.EMAIL -> Route.EmailConfirm
        SessionType.PHONE_CALL -> Route.PhoneCall(nextSessionType)
        else -> {
            throw IllegalArgumentException("this SessionType not supported")
        }
    }
}
