/*
 * Routes navigation requests through one entry point, navigateSingleTop, which decides whether a
 * jump crosses between the signed-out and signed-in flows. If it does, every saved back stack is
 * wiped and the stack is rebuilt from the graph root before the target is reached. Within the
 * signed-in flow, main tabs stay as saved, restorable stacks under Home. The chosen tab is
 * recorded in Home's savedStateHandle under "active-main-tab", which later calls read to detect
 * reselection. AuthenticationRequired uses the same entry point to send unauthenticated users to
 * login.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController

/**
 * Treats Chats, any route with the "chat/" prefix such as "chat/42", and the three chat side
 * screens as immersive; a null route matches none of these checks and gives false.
 */
fun isImmersiveChatRoute(route: String?): Boolean =
    route == AppRoute.Chats.route ||
        route?.startsWith("chat/") == true ||
        route in setOf(
            AppRoute.FriendRequests.route,
            AppRoute.UserSearch.route,
            AppRoute.ChatPrivacy.route
        )

@JvmName("navigateSingleTopWith")
fun navigateSingleTop(navController: NavHostController, route: String) = navController.navigateSingleTop(route)

fun NavHostController.navigateSingleTop(route: String) {
    // Destinations of the signed-out flow.
    val publicRoutes = setOf(
        AppRoute.Splash.route,
        AppRoute.Login.route,
        AppRoute.Register.route,
        AppRoute.RegistrationCode.route,
        AppRoute.ForgotPassword.route,
        AppRoute.ResetPassword.route
    )
    // getBackStackEntry throws when the route is not on the back stack, so runCatching turns each
    // lookup here into a presence test.
    val hasProtectedDestination = runCatching {
        getBackStackEntry(AppRoute.Home.route)
    }.isSuccess
    val currentGraphAlreadyHasPublicScreen = publicRoutes.any { publicRoute ->
        runCatching { getBackStackEntry(publicRoute) }.isSuccess
    }
    // Any signed-out screen still on the stack means the app is leaving that flow, so the rebuild
    // path runs for every target, not only Login.
    val transitioningToAuthentication = route == AppRoute.Login.route ||
        currentGraphAlreadyHasPublicScreen
    // For example, after signing in from Login with route Home: Login is on the stack, so saved
    // stacks are cleared, Home is opened with everything above the graph root popped, and no
    // second navigate follows because the route equals the base.
    if (transitioningToAuthentication || !hasProtectedDestination) {
        // Switching between the signed-out and signed-in flows: drop every saved back stack,
        // then rebuild from the root of the graph.
        clearSavedDestinations(this, graph)
        // Only Login is rebuilt on itself; every other target gets Home as its base, so a
        // signed-in stack always has Home beneath it.
        val graphPlaceholder = if (route == AppRoute.Login.route) {
            AppRoute.Login.route
        } else {
            AppRoute.Home.route
        }
        navigate(graphPlaceholder) {
            // Pops to the graph root without saving, and restoreState false keeps the state
            // cleared just above from coming back.
            popUpTo(this@navigateSingleTop.graph.id) {
                saveState = false
                inclusive = false
            }
            launchSingleTop = true
            restoreState = false
        }
        if (route != graphPlaceholder) {
            navigate(route) { launchSingleTop = true }
        }
        // Tab bookkeeping runs after navigation because Home's entry only exists then; with a
        // Login base Home is absent and the write is skipped silently.
        if (route in mainTabRoutes) {
            runCatching {
                getBackStackEntry(AppRoute.Home.route)
                    .savedStateHandle["active-main-tab"] = route
            }
        }
        return
    }
    // Prefers the tab stored on Home; if Home is absent or holds no value, it falls back to the
    // current destination when that is a main tab, and otherwise to Home.
    val activeMainTab = runCatching {
        getBackStackEntry(AppRoute.Home.route)
            .savedStateHandle.get<String>("active-main-tab")
    }.getOrNull() ?: currentDestination?.route
        ?.takeIf { it in mainTabRoutes }
        ?: AppRoute.Home.route
    // Reselecting the active main tab pops back to it instead of navigating again.
    if (
        route in mainTabRoutes &&
        route == activeMainTab &&
        runCatching { getBackStackEntry(route) }.isSuccess
    ) {
        popBackStack(route, inclusive = false)
        return
    }
    // Moving within the signed-in flow saves the stack above Home so a tab's screens can come back
    // later; whether they are restored is decided by shouldRestoreMainDestination.
    navigate(route) {
        popUpTo(AppRoute.Home.route) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = shouldRestoreMainDestination(route)
    }
    if (route in mainTabRoutes) {
        runCatching {
            getBackStackEntry(AppRoute.Home.route)
                .savedStateHandle["active-main-tab"] = route
        }
    }
}

private fun clearSavedDestinations(
    navController: NavHostController,
    graph: androidx.navigation.NavGraph
) {
    // Recursion reaches destinations inside nested graphs, whose saved stacks iterating the
    // top-level graph alone would miss.
    graph.iterator().forEach { destination ->
        navController.clearBackStack(destination.id)
        if (destination is androidx.navigation.NavGraph) {
            clearSavedDestinations(navController, destination)
        }
    }
}

@Composable
internal fun AuthenticationRequired(
    isLoggedIn: Boolean,
    feature: ProtectedFeature,
    navController: NavHostController,
    content: @Composable () -> Unit
) {
    // While authentication is required the content is never composed, so the protected screen
    // shows nothing until the redirect replaces it.
    if (requiresAuthentication(isLoggedIn, feature)) {
        // Redirects to login from an effect, once per feature, instead of during composition.
        LaunchedEffect(feature) {
            navController.navigateSingleTop(AppRoute.Login.route)
        }
    } else {
        content()
    }
}
