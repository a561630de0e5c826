/*
 * Routes navigation requests through one entry point, navigateSingleTop, which decides whether a
 * jump crosses between the signed-out and signed-in flows. If it does, every saved back stack is
 * wiped and the stack is rebuilt from the graph root before the target is reached. Within the
 * signed-in flow, main tabs stay as saved, restorable stacks under Home. The chosen tab is
 * recorded in Home's savedStateHandle under "active-main-tab", which later calls read to detect
 * reselection. Social-setup helpers dismiss the setup, optionally leave the screen, then open the
 * social profile, and AuthenticationRequired uses the same entry point to send unauthenticated
 * users to login.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.editorial.EditorialSocialPageState
import com.example.streamingapp.data.media.DownloadStorageProblem
import com.example.streamingapp.data.payment.CheckoutStatus
import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.InAppNotification
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.profile.SocialIdentityAccessState
import com.example.streamingapp.presentation.screens.StreamingUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Plain getters and setters over Compose state holders with no logic of their own, so a read or
 * write through them behaves exactly like touching value or intValue directly.
 */
private fun readFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readCounter(state: MutableIntState): Int = state.intValue
private fun readRoute(state: MutableState<String>): String = state.value
private fun readSetupDone(state: MutableState<Boolean>): Boolean = state.value
private fun writeSetupDone(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Dismisses the setup through access first, then leaves the screen only when the setup was for the
 * user's own profile and the current route differs from the route that opened it; a null origin
 * always counts as different.
 */
private fun dismissSocialSetup(
    access: SocialIdentityAccess,
    setupIsOwnProfile: Boolean,
    setupOriginRoute: String?,
    navController: NavHostController,
    currentRoute: MutableState<String>
) {
    access.dismiss()
    if (setupIsOwnProfile && readRoute(currentRoute) != setupOriginRoute) {
        // popBackStack returns false when nothing can be popped, and in that case Chats is opened
        // through navigateSingleTop as the fallback destination.
        if (!navController.popBackStack()) navController.navigateSingleTop(AppRoute.Chats.route)
    }
}

/**
 * Runs the dismissal before the redirect so any pop happens first and SocialProfile ends up on
 * top; the redirected flag is raised between the two, and launchSingleTop stops a repeated call
 * from stacking another SocialProfile copy.
 */
private fun socialSetupDone(
    navController: NavHostController,
    access: SocialIdentityAccess,
    setupIsOwnProfile: Boolean,
    setupOriginRoute: String?,
    currentRoute: MutableState<String>,
    redirected: MutableState<Boolean>
) {
    dismissSocialSetup(access, setupIsOwnProfile, setupOriginRoute, navController, currentRoute)
    writeFlag(redirected, true)
    navController.navigate(AppRoute.SocialProfile.route) { launchSingleTop = true }
}

private fun launchCheckout(
    scope: CoroutineScope,
    checkoutRepository: WebCheckoutRepository,
    url: String,
    context: Context
) {
    // The caller returns at once while the repository call runs inside scope, so its lifetime is
    // bound to that scope.
    scope.launch { checkoutRepository.launch(url, context) }
}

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
private fun AuthenticationRequired(
    isAuthenticated: Boolean,
    feature: ProtectedFeature,
    navController: NavHostController,
    content: @Composable () -> Unit
) {
    // While authentication is required the content is never composed, so the protected screen
    // shows nothing until the redirect replaces it.
    if (requiresAuthentication(isAuthenticated, feature)) {
        // Redirects to login from an effect, once per feature, instead of during composition.
        LaunchedEffect(feature) {
            navController.navigateSingleTop(AppRoute.Login.route)
        }
    } else {
        content()
    }
}

/**
 * Same accessor pattern as above: each function only unwraps or assigns the holder it is given,
 * leaving any recomposition tracking to wherever it is called.
 */
private fun readUpdateState(state: State<UpdateState>): UpdateState = state.value
private fun readNetworkPolicy(state: State<AndroidNetworkAccessPolicy>): AndroidNetworkAccessPolicy = state.value
private fun writeTab(state: MutableState<DiscoveryContentTab>, value: DiscoveryContentTab) { state.value = value }
private fun writeSection(state: MutableState<DiscoverySection>, value: DiscoverySection) { state.value = value }
private fun writeNotificationRefreshVersion(state: MutableIntState, value: Int) { state.intValue = value }
private fun writeOpenedNotification(state: MutableState<InAppNotification?>, value: InAppNotification?) { state.value = value }
private fun readCheckoutRepository(state: State<WebCheckoutRepository>): WebCheckoutRepository = state.value
private fun readWatchState(state: State<PublicWatchControllerState>): PublicWatchControllerState = state.value
private fun readVisible(state: State<Boolean>): Boolean = state.value
private fun readTitle(state: State<String>): String = state.value
private fun readSubtitle(state: State<String>): String = state.value

private fun writeUpdateManifest(state: MutableState<UpdateManifest?>, value: UpdateManifest?) { state.value = value }
private fun readUpdateManifest(state: State<UpdateManifest?>): UpdateManifest? = state.value
private fun readUiState(state: State<StreamingUiState>): StreamingUiState = state.value
private fun readPaymentConfiguration(state: State<PaymentConfiguration>): PaymentConfiguration = state.value

private fun readCheckoutStatus(state: State<CheckoutStatus>): CheckoutStatus = state.value
private fun readSelection(state: State<String>): String = state.value
private fun writeSelection(state: MutableState<String>, value: String) { state.value = value }
private fun writeRoute(state: MutableState<String>, value: String) { state.value = value }
private fun writeIndex(state: MutableIntState, value: Int) { state.intValue = value }
private fun readQuery(state: MutableState<String>): String = state.value
private fun writeQuery(state: MutableState<String>, value: String) { state.value = value }
private fun readActive(state: State<Boolean>): Boolean = state.value
private fun writePolicy(state: MutableState<ChatAccessPolicy>, value: ChatAccessPolicy) { state.value = value }
private fun writeName(state: MutableState<String>, value: String) { state.value = value }
private fun writeConfiguration(state: MutableState<UpdateOriginConfiguration?>, value: UpdateOriginConfiguration?) { state.value = value }
private fun writeNetworkState(state: MutableState<AppNetworkState>, value: AppNetworkState) { state.value = value }
private fun writeToggle(state: MutableState<Boolean?>, value: Boolean?) { state.value = value }
private fun writeSlot(state: MutableIntState, value: Int) { state.intValue = value }
private fun writeStep(state: MutableIntState, value: Int) { state.intValue = value }
private fun readDownloadProblem(state: State<DownloadStorageProblem?>): DownloadStorageProblem? = state.value
private fun readProfileState(state: State<ProfileUiState?>): ProfileUiState? = state.value
private fun readBackStackEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? = state.value
private fun readSocialAccess(state: State<SocialIdentityAccessState?>): SocialIdentityAccessState? = state.value

private fun writeTitle(state: MutableState<String>, value: String) { state.value = value }
private fun writePage(state: MutableIntState, value: Int) { state.intValue = value }

private fun readNumber(state: State<Int>): Int = state.value

private fun writeSubtitle(state: MutableState<String>, value: String) { state.value = value }
private fun readCaption(state: State<String>): String = state.value

private fun readSocialPage(state: State<EditorialSocialPageState?>): EditorialSocialPageState? = state.value

private fun writeHeading(state: MutableState<String>, value: String) { state.value = value }

/**
 * Dp and function-typed holders follow the same pattern; readAction yields null when no action is
 * set, so its result must be checked before it is invoked.
 */
private fun readMotion(state: State<MainTabMotion>): MainTabMotion = state.value
private fun readOffset(state: State<androidx.compose.ui.unit.Dp>): androidx.compose.ui.unit.Dp = state.value
private fun readWidth(state: State<androidx.compose.ui.unit.Dp>): androidx.compose.ui.unit.Dp = state.value
private fun readAction(state: State<(() -> Unit)?>): (() -> Unit)? = state.value
