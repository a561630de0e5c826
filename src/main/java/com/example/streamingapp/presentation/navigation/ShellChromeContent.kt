/*
 * Draws the shell's top bar inside an animated container that collapses on immersive routes, when
 * a playlist list header is shown, and on the downloads route. Each callback passed to the bar is
 * either a remembered lambda or null, depending on the current route, login state and loaded
 * categories. The bar can then leave out any control that has no handler. Route and flags come
 * from constructor values, while login, categories and profile data are read from State holders on
 * each composition.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.screens.CinematicTopBar
import com.example.streamingapp.presentation.screens.StreamingUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Top bar row that slides and fades in/out on shell navigations. */
internal class ShellChromeContent(
    private val isImmersiveRoute: Boolean,
    private val hasPlaylistListHeader: Boolean,
    private val currentRoute: String?,
    private val animateShell: Boolean,
    private val chromeDuration: Int,
    private val navController: NavHostController,
    private val eventRetryScope: CoroutineScope,
    private val categoryDrawerState: DrawerState,
    private val mainState: State<StreamingUiState>,
    private val headerProfileState: State<ProfileUiState>,
) {
    @Composable
    operator fun invoke() {
        // The chrome shows only when all three checks pass; any one of them hides the whole bar.
        val showChrome =
            !isImmersiveRoute && !hasPlaylistListHeader && currentRoute != AppRoute.Downloads.route
        AnimatedVisibility(
            visible = showChrome,
            enter = if (animateShell) {
                expandVertically(
                    animationSpec = tween(chromeDuration, easing = navigationEasing),
                    expandFrom = Alignment.Top,
                ) + fadeIn(animationSpec = tween(chromeDuration, easing = navigationEasing))
            } else {
                // With animateShell false, the bar appears instantly.
                EnterTransition.None
            },
            exit = if (animateShell) {
                // The exit mirrors the enter, collapsing toward the top edge while fading out,
                // with the same duration and easing.
                shrinkVertically(
                    animationSpec = tween(chromeDuration, easing = navigationEasing),
                    shrinkTowards = Alignment.Top,
                ) + fadeOut(animationSpec = tween(chromeDuration, easing = navigationEasing))
            } else {
                ExitTransition.None
            },
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The route is read once into a local that the button checks below share.
                val currentRouteInner = currentRoute
                CinematicTopBar(
                    onPlaylists = remember(navController) {
                        {
                            navController.navigateSingleTop(AppRoute.Playlists.route)
                        }
                    },
                    onSearch = if (mainState.value.categories.isNotEmpty()) {
                        remember<() -> Unit>(eventRetryScope, categoryDrawerState) {
                            {
                                // DrawerState.open is a suspend call that runs an animation, so it
                                // is launched in the given scope instead of being called directly.
                                eventRetryScope.launch { categoryDrawerState.open() }
                            }
                        }
                    } else {
                        null
                    },
                    onProfile = if (currentRouteInner in setOf(AppRoute.Home.route, AppRoute.Playlists.route, AppRoute.CreatePlaylist.route)) {
                        remember(navController) {
                            {
                                navController.navigateSingleTop(AppRoute.Profile.route)
                            }
                        }
                    } else {
                        null
                    },
                    avatarUrl = headerProfileState.value.profile?.avatarUrl,
                    onNotifications = if (currentRouteInner == AppRoute.Home.route && mainState.value.isLoggedIn) {
                        remember(navController) {
                            {
                                navController.navigate(AppRoute.BroadcastInbox.route)
                            }
                        }
                    } else {
                        null
                    },
                    hasUnreadNotifications = headerProfileState.value.unreadBroadcasts > 0,
                    onBack = if (currentRouteInner in setOf(
                            AppRoute.SubscriptionPlans.route,
                            AppRoute.CardPayment.route,
                            AppRoute.HomeSectionCatalog.route,
                            AppRoute.DiscoveryCandidates.route,
                            AppRoute.ProfilePrivacy.route,
                            AppRoute.ProfileSavedTitles.route,
                            AppRoute.ProfileSavedPosts.route,
                            AppRoute.Playlists.route,
                            AppRoute.CreatePlaylist.route,
                        )
                    ) {
                        remember<() -> Unit>(navController) {
                            { navController.popBackStack() }
                        }
                    } else {
                        null
                    },
                )
            }
        }
    }
}
