/*
 * Builds the downloads route behind a login gate and wires DownloadsScreen's callbacks to
 * navigation. Opening a download goes to the player through navigateProtected under
 * online-playback protection, carrying the content id, saved start position and downloaded title
 * id. Whether downloads may open is decided when the screen asks, from the shared update, notice
 * and network state. Opening a title goes through the chat-access policy check.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.chat.AccessPolicyRetrySignals
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.presentation.screens.DownloadsScreen
import com.example.streamingapp.presentation.screens.StreamingUiState

internal class DownloadRouteContent(
    private val navController: NavHostController,
    private val mainState: State<StreamingUiState>,
    private val authStore: AuthStore,
    private val movieRepo: MovieRepository,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val networkAccess: State<AndroidNetworkAccessPolicy>,
    private val context: Context,
    private val chatAccess: MutableState<ChatAccessPolicy>,
    private val mandatoryNoticeVisible: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
            // The gate reads only the current login flag from mainState, together with the
            // DOWNLOAD feature and navController.
            AuthenticationRequired(mainState.value.isLoggedIn, ProtectedFeature.DOWNLOAD, navController) {
                // canOpenDownloads is a lambda, so mandatoryUpdate, mandatoryNoticeVisible and
                // networkAccess are read each time the screen calls it, not when the route
                // composes. Downloads are allowed only when blockMedia returns
                // false for the download point of use.
                DownloadsScreen(
                    userEmail = authStore.identityKey(),
                    movieRepository = movieRepo,
                    onOpenDownload = { download ->
                    navigateProtected(
                        ProtectedFeature.ONLINE_PLAYBACK,
                        AppRoute.Player.create(
                            movieId = download.metadata.contentId,
                            startMs = download.metadata.startPositionMs,
                            downloadTitleId = download.metadata.titleId
                        )
                    )
                    },
                    onBack = { navController.popBackStack() },
                    canOpenDownloads = {
                        !blockMedia(
                            context = context,
                            manifestState = mandatoryUpdate,
                            updatePromptState = mandatoryNoticeVisible,
                            policyState = networkAccess,
                            download = true
                        )
                    },
                    onOpenTitle = { onChatAccessRequested(navController, chatAccess, it) }
                )
            }
    }

    /**
     * Picks one of three outcomes in priority order, so a pending access check wins even when
     * canStream is false.
     */
    private fun onChatAccessRequested(
        navController: NavHostController,
        chatAccess: MutableState<ChatAccessPolicy>,
        titleId: String
    ) {
        when {
            // While the access policy is still being resolved, the tap only sends a retry signal
            // and navigates nowhere.
            chatAccess.value.accessCheckPending -> AccessPolicyRetrySignals.retry()
            // A settled policy that forbids streaming opens the plans screen through
            // navigateSingleTop. Otherwise the rich details route for the title is pushed.
            !chatAccess.value.canStream -> navigateSingleTop(navController, AppRoute.SubscriptionPlans.route)
            else -> navController.navigate(AppRoute.RichDetails.create(titleId))
        }
    }
}
