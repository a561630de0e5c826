/*
 * Builds the main tab navigation, showing a side rail or a floating bottom bar that share one tap
 * handler. The handler acts only when showFloatingNav is true. Taps on the chats route bump a
 * reset counter. When requiresAuthentication says a protected feature needs a signed-in user, the
 * handler stores the target route and opens login instead. The chat tab's label and badge are read
 * from chatAccess and chatUnreadCount on each composition.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.screens.BottomNavItem
import com.example.streamingapp.presentation.screens.CinematicNavigationLayout
import com.example.streamingapp.presentation.screens.CinematicNavigationRail
import com.example.streamingapp.presentation.screens.FloatingBottomNavigation
import com.example.streamingapp.presentation.screens.StreamingUiState

@Composable
internal fun AnimatedVisibilityScope.BottomNavigationContent(
    showFloatingNav: Boolean,
    chatHubResetSignal: MutableIntState,
    mainState: State<StreamingUiState>,
    navController: NavHostController,
    mainTabs: List<BottomNavItem>,
    navLayout: CinematicNavigationLayout,
    shellRoute: String?,
    protectedDestination: MutableState<String?>,
    chatUnreadCount: State<Int>,
    chatAccess: MutableState<ChatAccessPolicy>,
) {
    // Protected routes send signed-out users to login and remember where they wanted to go.
    val selectRoute = remember(showFloatingNav, chatHubResetSignal, mainState, navController) {
        { route: String ->
            if (showFloatingNav) {
                // The counter is bumped before the auth check, so it rises even when the tap ends
                // on login; observers can react to repeated taps on Chats.
                if (route == AppRoute.Chats.route) {
                    chatHubResetSignal.intValue += 1
                }
                // A route with no protected feature gives null, so the elvis branch navigates to
                // it directly.
                protectedFeatureForRoute(route)?.let { feature ->
                    if (requiresAuthentication(mainState.value.isLoggedIn, feature)) {
                        // The wanted route is saved before the redirect so it is kept while the
                        // user is on login.
                        protectedDestination.value = route
                        navController.navigateSingleTop(AppRoute.Login.route)
                    } else {
                        navController.navigateSingleTop(route)
                    }
                } ?: navController.navigateSingleTop(route)
            }
        }
    }
    // This is rebuilt on each composition. Only the chat tab is copied with new values; every
    // other item is passed through unchanged.
    val uiMainTabs = mainTabs.map { item ->
        if (item.route == AppRoute.Chats.route) {
            item.copy(
                label =
                    if (chatAccess.value.canUseSocial) {
                        item.label
                    } else {
                        "\u0686\u062a\u200c\u0647\u0627"
                    },
                badgeCount = chatUnreadCount.value,
            )
        } else {
            item
        }
    }
    // RAIL gets status-bar padding. Any other layout gets the floating bar, lifted above the
    // navigation bar plus 3 dp.
    if (navLayout == CinematicNavigationLayout.RAIL) {
        CinematicNavigationRail(
            items = uiMainTabs,
            currentRoute = shellRoute,
            onSelected = selectRoute,
            modifier = Modifier.statusBarsPadding(),
        )
    } else {
        FloatingBottomNavigation(
            items = uiMainTabs,
            currentRoute = shellRoute,
            onNavigate = selectRoute,
            modifier = Modifier.navigationBarsPadding().padding(bottom = 3.dp),
        )
    }
}
