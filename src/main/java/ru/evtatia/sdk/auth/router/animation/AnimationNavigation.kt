package ru.evtatia.sdk.auth.router.animation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

/**
 * Default animation duration
 */
internal const val DEFAULT_SLIDE_ANIMATION_DURATION = 250

/**
 * Default enter transition for screen
 */
internal val defaultEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION)
    )
}

/**
 * Default exit transition for screen
 */
internal val defaultExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Left,
        animationSpec = tween(durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION)
    )
}

/**
 * Default enter transition for pop screen
 */
internal val defaultPopEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION)
    )
}

/**
 * Default exit transition for pop screen
 */
internal val defaultPopExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.Right,
        animationSpec = tween(durationMillis = DEFAULT_SLIDE_ANIMATION_DURATION)
    )
}
