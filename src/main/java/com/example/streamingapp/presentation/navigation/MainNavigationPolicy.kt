/*
 * Route sets and small rules for navigation animation and destinations: transition length, which
 * routes count as main destinations, and which route a social post resolves to from its parent.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.core.CubicBezierEasing
import kotlin.ranges.coerceAtLeast

internal val navigationEasing = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)

internal val instantRoutes = setOf(
    AppRoute.Splash.route,
    AppRoute.Login.route,
    AppRoute.Register.route,
    AppRoute.RegistrationCode.route,
    AppRoute.ForgotPassword.route,
    AppRoute.ResetPassword.route,
    AppRoute.ChangePassword.route,
    AppRoute.Player.route,
    AppRoute.ClipReplay.route,
    AppRoute.EditorialShorts.route,
)

internal val mainTabRoutes = setOf(
    AppRoute.Home.route,
    AppRoute.Discovery.route,
    AppRoute.Blog.route,
    AppRoute.Search.route,
    AppRoute.Chats.route,
    AppRoute.Profile.route,
    AppRoute.Dictionary.route,
)

/**
 * Scales a base of 280 and truncates, so scale 0.5 gives 140 and scale 0 gives 1.
 */
internal fun navigationDuration(scale: Float): Int =
    (280 * scale).toInt().coerceAtLeast(1)

/**
 * Exact match only, so null is never a main destination.
 */
internal fun isMainNavigationDestination(route: String?): Boolean =
    route in mainTabRoutes || route in setOf(
        AppRoute.Details.route,
        AppRoute.RichDetails.route,
        AppRoute.PlaylistCategory.route,
    )

/**
 * True for every route except Home.
 */
internal fun shouldRestoreMainDestination(route: String): Boolean = route != AppRoute.Home.route

/**
 * Null or any non-Profile parent resolves to Discovery.
 */
internal fun socialPostNavigationRoute(parentRoute: String?): String = when (parentRoute) {
    AppRoute.Profile.route -> AppRoute.Profile.route
    else -> AppRoute.Discovery.route
}
