/*
 * Decides whether the user may play, download or open a protected screen, and starts catalogue and
 * stream downloads once every check passes. Checks run in a fixed order: sign-in first, then
 * blockMedia (a pending update or a disallowed VPN), then whether the access check is still
 * pending, then entitlement, and for downloads a storage check before the download is queued with
 * MovieBoxStreamDownloads. Callers pass Compose state holders rather than plain values, and many
 * small accessors unwrap them, so each check sees the value current at call time. A lifecycle
 * observer forwards app start, stop and resume events to the watch-session controller and the
 * recommendation refresh.
 *
 * Social-setup helpers dismiss the setup, optionally leave the screen, then open the social
 * profile; navigateSingleTop (NavigateSingleTop.kt) is the entry point they navigate through.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.chat.AccessPolicyRetrySignals
import com.example.streamingapp.data.editorial.EditorialSocialPageState
import com.example.streamingapp.data.media.CatalogDownloadMode
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.DownloadStorageProblem
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.media.catalogDownloadMode
import com.example.streamingapp.data.payment.CheckoutStatus
import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieQuality
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.model.social.InAppNotification
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.player.resumePositionMs
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.profile.ProfileViewModel
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.profile.SocialIdentityAccessState
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the holder's current value without changing it; the other one-line ...Of accessors in this
 * file do the same for their own state types, and a read made during composition subscribes that
 * composition to the state.
 */
private fun shownUpdateManifestOf(state: MutableState<UpdateManifest?>): UpdateManifest? = state.value

private fun currentUpdateManifest(state: State<UpdateManifest?>): UpdateManifest? = state.value

private fun accessPolicyOf(state: State<AndroidNetworkAccessPolicy>): AndroidNetworkAccessPolicy = state.value

internal fun streamingUiStateOf(state: State<StreamingUiState>): StreamingUiState = state.value

private fun profileUiStateOf(state: State<ProfileUiState>): ProfileUiState = state.value

private fun webCheckoutRepositoryOf(state: State<WebCheckoutRepository>): WebCheckoutRepository = state.value

/**
 * A failure text fit for a toast: links are dropped, whitespace is collapsed and the text is cut
 * to 160 characters.
 */
internal fun sanitizeUiMessage(message: String): String =
    message.replace(Regex("""\S+://\S+"""), "").replace(Regex("""\s+"""), " ").trim().take(160)

private fun isUpdatePromptVisible(state: MutableState<Boolean>): Boolean = state.value

/**
 * blockMedia passes true here to raise the update prompt when an update manifest is pending.
 */
internal fun setUpdatePromptVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

// Returns true when media must not start: a pending update is shown, or an active VPN is not allowed.
internal fun blockMedia(
    context: Context,
    manifestState: State<UpdateManifest?>,
    updatePromptState: MutableState<Boolean>,
    policyState: State<AndroidNetworkAccessPolicy>,
    download: Boolean,
): Boolean {
    // The update check runs before the VPN policy, so a pending update blocks media even when VPN
    // use is allowed, and raising the prompt is a side effect of the check.
    val manifest = currentUpdateManifest(manifestState)
    if (manifest != null) {
        setUpdatePromptVisible(updatePromptState, true)
        return true
    }
    val policy = accessPolicyOf(policyState)
    // The download flag selects which policy field applies; if that field allows VPN, the function
    // returns false without querying connectivity.
    if (if (download) policy.allowDownloadVpn else policy.allowPlaybackVpn) {
        return false
    }
    // getSystemService, activeNetwork and getNetworkCapabilities may each yield null; the safe
    // calls and the comparison with true make any null count as not on VPN, so media is not
    // blocked.
    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    val onVpn = connectivityManager
        ?.getNetworkCapabilities(connectivityManager.activeNetwork)
        ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    if (onVpn) {
        // The toast appears only when media is blocked; its middle part is chosen by the download
        // flag, so playback and downloads show different text.
        Toast.makeText(
            context,
            "\u0628\u0631\u0627\u06cc " +
                (if (download) "\u062f\u0627\u0646\u0644\u0648\u062f" else "\u067e\u062e\u0634") +
                "\u060c VPN \u0631\u0627 \u0642\u0637\u0639 \u06a9\u0646\u06cc\u062f.",
            Toast.LENGTH_SHORT,
        ).show()
    }
    // The result is true only when an active VPN transport is found and the matching policy field
    // disallows it.
    return onVpn
}

internal fun selectedDiscoveryTabOf(state: MutableState<DiscoveryContentTab>): DiscoveryContentTab = state.value

internal fun selectedDiscoverySectionOf(state: MutableState<DiscoverySection>): DiscoverySection = state.value

internal fun firstIntOf(state: MutableIntState): Int = state.intValue

internal fun onDownloadMovie(
    authStore: AuthStore,
    scope: CoroutineScope,
    context: Context,
    manifestState: State<UpdateManifest?>,
    updatePromptState: MutableState<Boolean>,
    policyState: State<AndroidNetworkAccessPolicy>,
    movieId: String,
    logicalUrl: String,
) {
    if (blockMedia(context, manifestState, updatePromptState, policyState, true)) {
        return
    }
    val uri = Uri.parse(logicalUrl)
    if (uri.scheme == "mbx" && uri.host == "download" && !uri.lastPathSegment.isNullOrBlank()) {
        // The identity key is captured before the coroutine launches so downloadMovie can compare
        // it with the key at run time.
        val accountKey = authStore.identityKey()
        scope.launch {
            downloadMovie(authStore, context, movieId, accountKey, logicalUrl)
        }
    } else {
        Toast.makeText(
            context,
            "\u0645\u0646\u0628\u0639 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u062d\u0627\u0641\u0638\u062a\u200c\u0634\u062f\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
            Toast.LENGTH_SHORT,
        ).show()
    }
}

/**
 * Runs inside the launched coroutine; if the signed-in identity no longer equals the captured
 * accountKey, it returns without queuing anything.
 */
private suspend fun downloadMovie(authStore: AuthStore, context: Context, movieId: String, accountKey: String, logicalUrl: String) {
    if (authStore.identityKey() != accountKey) {
        return
    }
    // parseDownloadSource runs inside runCatching and the queue call inside mapCatching; the source
    // is queued with movieId in all three id positions, the HLS flag taken from the source kind, a
    // start position of 0, as an explicit request.
    runCatching {
        MovieBoxStreamDownloads.parseDownloadSource(logicalUrl)
    }.mapCatching { source ->
        MovieBoxStreamDownloads.enqueue(context, accountKey, movieId, movieId, movieId, source.quality, source.url, source.kind == com.example.streamingapp.domain.model.media.PlaybackSourceKind.HLS, 0, explicitRequest = true)
    }.onFailure { throwable ->
        Toast.makeText(
            context,
            sanitizeUiMessage(throwable.message ?: "شروع دانلود ممکن نشد"),
            Toast.LENGTH_SHORT,
        ).show()
    }
}

internal fun visibleNotificationOf(state: MutableState<InAppNotification?>): InAppNotification? = state.value

internal fun firstStringOf(state: MutableState<String>): String = state.value

internal fun firstFlagOf(state: MutableState<Boolean>): Boolean = state.value

internal fun setFirstFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun secondStringOf(state: MutableState<String>): String = state.value

internal fun secondIntOf(state: MutableIntState): Int = state.intValue

private fun thirdStringOf(state: MutableState<String>): String = state.value

internal fun chatAccessPolicyOf(state: MutableState<ChatAccessPolicy>): ChatAccessPolicy = state.value

private fun fourthStringOf(state: MutableState<String>): String = state.value

private fun updateOriginConfigurationOf(state: MutableState<UpdateOriginConfiguration>): UpdateOriginConfiguration = state.value

// Invalidates the checkout cache when access changes for the currently signed-in token.
internal fun onAccessInvalidated(
    authStore: AuthStore,
    scope: CoroutineScope,
    repositoryState: State<WebCheckoutRepository>,
    token: String,
    revision: Long,
) {
    // The repository is read once, and the token comparison drops an invalidation raised for an
    // earlier session. invalidate(revision) runs synchronously before refresh is launched, so
    // readers see the cache marked stale before the refresh finishes.
    val repository = webCheckoutRepositoryOf(repositoryState)
    if (authStore.getToken() == token) {
        repository.invalidate(revision)
        scope.launch {
            repository.refresh()
        }
    }
}

/**
 * Returns true only when a download was actually queued. Every refusal returns false, and the
 * branches that stop early navigate, raise the update prompt or show a toast instead of queuing.
 */
internal fun downloadSource(
    navController: NavHostController,
    context: Context,
    uiState: State<StreamingUiState>,
    manifestState: State<UpdateManifest?>,
    updatePromptState: MutableState<Boolean>,
    policyState: State<AndroidNetworkAccessPolicy>,
    chatPolicyState: MutableState<ChatAccessPolicy>,
    authStore: AuthStore,
    preferenceStore: StreamDownloadPreferenceStore,
    parentId: String,
    movie: Movie,
    quality: MovieQuality,
    showToasts: Boolean = true,
): Boolean {
    // Users who are not signed in are sent to the login route before any media or policy check
    // runs.
    if (requiresAuthentication(streamingUiStateOf(uiState).isLoggedIn, ProtectedFeature.DOWNLOAD)) {
        navController.navigateSingleTop(AppRoute.Login.route)
        return false
    }
    if (blockMedia(context, manifestState, updatePromptState, policyState, true)) {
        return false
    }
    // While the access check is pending, a retry is signalled and a toast is shown even when
    // showToasts is false; the caller gets false and must try again.
    if (chatAccessPolicyOf(chatPolicyState).accessCheckPending) {
        AccessPolicyRetrySignals.retry()
        Toast.makeText(
            context,
            "\u0628\u0631\u0631\u0633\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
            Toast.LENGTH_SHORT,
        ).show()
        return false
    }
    // A resolved policy that denies downloads sends the user to the subscription plans screen.
    if (!chatAccessPolicyOf(chatPolicyState).canDownload) {
        navController.navigateSingleTop(AppRoute.SubscriptionPlans.route)
        return false
    }
    // The quality's sizeBytes is passed with the movie and parent ids, and a false result aborts
    // without a toast from this function.
    if (!DownloadStorageGate.check(context, quality.sizeBytes, movie.id, parentId)) {
        return false
    }
    // catalogDownloadMode derives the mode from the quality, and the when covers each of its three
    // cases, each yielding the Boolean result.
    return when (catalogDownloadMode(quality)) {
        // File mode queues with the HLS flag false and a start position of 0, and the container
        // falls back from downloadContainer to container to an empty string.
        CatalogDownloadMode.FILE -> runCatching {
            MovieBoxStreamDownloads.enqueue(
                context,
                authStore.identityKey(),
                parentId,
                movie.id,
                movie.title,
                quality.quality,
                quality.downloadUrl,
                false,
                0L,
                movie.posterUrl,
                movie.seasonNumber,
                movie.episodeNumber,
                movie.durationSeconds,
                true,
                quality.downloadContainer ?: quality.container ?: "",
                quality.sizeBytes,
                quality.downloadSubtitles,
            )
        }.onSuccess {
            // showToasts only silences feedback; the branch's value is still isSuccess of the
            // runCatching result.
            if (showToasts) {
                Toast.makeText(
                    context,
                    "\u062f\u0627\u0646\u0644\u0648\u062f \u062f\u0627\u062e\u0644\u06cc \u0622\u063a\u0627\u0632 \u0634\u062f\u061b \u0648\u0636\u0639\u06cc\u062a \u062f\u0631 \u0628\u062e\u0634 \u062f\u0627\u0646\u0644\u0648\u062f\u0647\u0627\u0633\u062a",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }.onFailure {
            if (showToasts) {
                Toast.makeText(
                    context,
                    "\u0634\u0631\u0648\u0639 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }.isSuccess

        // With no usable download link nothing is queued and the result is false.
        CatalogDownloadMode.UNAVAILABLE -> {
            if (showToasts) {
                Toast.makeText(
                    context,
                    "\u0644\u06cc\u0646\u06a9 \u062f\u0627\u0646\u0644\u0648\u062f \u0627\u06cc\u0646 \u0645\u0646\u0628\u0639 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                    Toast.LENGTH_SHORT,
                ).show()
            }
            false
        }

        // The stream-download preference for parentId is turned on before the queue call, and both
        // run inside runCatching, so an exception from either one is reported as failure. The HLS
        // flag is true here.
        CatalogDownloadMode.OFFLINE_HLS -> runCatching {
            preferenceStore.setEnabled(parentId, true)
            MovieBoxStreamDownloads.enqueue(
                context,
                authStore.identityKey(),
                parentId,
                movie.id,
                movie.title,
                quality.quality,
                quality.downloadUrl,
                true,
                0L,
                movie.posterUrl,
                movie.seasonNumber,
                movie.episodeNumber,
                movie.durationSeconds,
                true,
                quality.downloadContainer ?: quality.container ?: "",
                quality.sizeBytes,
                quality.downloadSubtitles,
            )
        }.onSuccess {
            if (showToasts) {
                Toast.makeText(
                    context,
                    "\u0630\u062e\u06cc\u0631\u0647\u0654 \u0622\u0641\u0644\u0627\u06cc\u0646 \u0622\u063a\u0627\u0632 \u0634\u062f\u061b \u0648\u0636\u0639\u06cc\u062a \u062f\u0631 \u0628\u062e\u0634 \u062f\u0627\u0646\u0644\u0648\u062f\u0647\u0627\u0633\u062a",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }.onFailure {
            if (showToasts) {
                Toast.makeText(
                    context,
                    "\u0634\u0631\u0648\u0639 \u062f\u0627\u0646\u0644\u0648\u062f \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f",
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }.isSuccess
    }
}

private fun appNetworkStateOf(state: MutableState<AppNetworkState>): AppNetworkState = state.value

private fun nullableFlagOf(state: MutableState<Boolean?>): Boolean? = state.value

private fun thirdIntOf(state: MutableIntState): Int = state.intValue

private fun secondFlagOf(state: MutableState<Boolean>): Boolean = state.value

internal fun setSecondFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun thirdFlagOf(state: MutableState<Boolean>): Boolean = state.value

internal fun setThirdFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun fourthIntOf(state: MutableIntState): Int = state.intValue

internal fun DisposableEffectScope.observeAppLifecycle(
    lifecycleOwner: LifecycleOwner,
    watchSessionController: PublicWatchSessionController,
    scope: CoroutineScope,
    refreshCoordinator: RecommendationRefreshCoordinator,
): DisposableEffectResult {
    // Every lifecycle event goes to onAppLifecycleEvent, which ignores the ones it does not
    // handle.
    val observer = LifecycleEventObserver { owner, event ->
        onAppLifecycleEvent(watchSessionController, scope, refreshCoordinator, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer in onDispose keeps a disposed or restarted effect from leaving a
    // second observer registered on the same lifecycle.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * ON_START and ON_STOP map to the watch session's foreground and background calls; each ON_RESUME
 * launches a new recommendation refresh in the given scope, and other events do nothing.
 */
private fun onAppLifecycleEvent(
    watchSessionController: PublicWatchSessionController,
    scope: CoroutineScope,
    refreshCoordinator: RecommendationRefreshCoordinator,
    @Suppress("UNUSED_PARAMETER") owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    when (event) {
        Lifecycle.Event.ON_START -> watchSessionController.onAppForegrounded()
        Lifecycle.Event.ON_STOP -> watchSessionController.onAppBackgrounded()
        Lifecycle.Event.ON_RESUME -> {
            scope.launch {
                refreshCoordinator.onForeground()
            }
        }
        else -> Unit
    }
}

// Opens a route only after sign-in, media and subscription checks for the given feature pass.
internal fun navigateProtected(
    navController: NavHostController,
    context: Context,
    uiState: State<StreamingUiState>,
    manifestState: State<UpdateManifest?>,
    updatePromptState: MutableState<Boolean>,
    policyState: State<AndroidNetworkAccessPolicy>,
    chatPolicyState: MutableState<ChatAccessPolicy>,
    feature: ProtectedFeature,
    route: String,
) {
    // Because && binds tighter than ||, blockMedia is called only for ONLINE_PLAYBACK and
    // DOWNLOAD; CHAT, for example, skips it. When blockMedia returns true nothing more happens
    // here, since it has already shown the prompt or toast.
    if (requiresAuthentication(streamingUiStateOf(uiState).isLoggedIn, feature)) {
        navController.navigateSingleTop(AppRoute.Login.route)
    } else if (feature != ProtectedFeature.ONLINE_PLAYBACK && feature != ProtectedFeature.DOWNLOAD ||
        !blockMedia(context, manifestState, updatePromptState, policyState, feature == ProtectedFeature.DOWNLOAD)
    ) {
        // A pending access check signals a retry and shows a toast instead of navigating, so the
        // user has to tap again.
        if (chatAccessPolicyOf(chatPolicyState).accessCheckPending) {
            AccessPolicyRetrySignals.retry()
            Toast.makeText(
                context,
                "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc\u061b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                Toast.LENGTH_SHORT,
            ).show()
        } else if (feature == ProtectedFeature.ONLINE_PLAYBACK && !chatAccessPolicyOf(chatPolicyState).canStream ||
            feature == ProtectedFeature.DOWNLOAD && !chatAccessPolicyOf(chatPolicyState).canDownload ||
            feature == ProtectedFeature.CHAT && chatAccessPolicyOf(chatPolicyState).chatRequiresPurchase
        ) {
            // Playback needs canStream, downloads need canDownload, and chat is refused when
            // chatRequiresPurchase is set; any other feature goes straight on to its route.
            navController.navigateSingleTop(AppRoute.SubscriptionPlans.route)
        } else {
            // Unlike the login and plans redirects, the target route uses plain navigate rather
            // than navigateSingleTop.
            navController.navigate(route)
        }
    }
}

internal fun openHistoryItem(
    navigateProtected: (ProtectedFeature, String) -> Unit,
    preferenceStore: StreamDownloadPreferenceStore,
    item: WatchHistoryItem,
) {
    // Episodes are keyed by their series id and standalone movies by their own id; that key
    // selects the download preference and is passed on as seriesId.
    val parentId = item.seriesId ?: item.movieId
    // The player route carries a resume position computed from progress and completion, a
    // landscape orientation, and the stored stream-download preference for the parent key.
    navigateProtected(
        ProtectedFeature.ONLINE_PLAYBACK,
        AppRoute.Player.create(
            item.movieId,
            resumePositionMs(item.progressMs, item.isCompleted),
            mode = "landscape",
            saveWhilePlaying = preferenceStore.isEnabled(parentId),
            downloadTitleId = parentId,
        ),
    )
}

internal fun loadProfileIfNeeded(
    profileViewModel: ProfileViewModel,
    uiState: State<StreamingUiState>,
    profileState: State<ProfileUiState>,
) {
    // A profile load is requested only for a signed-in user with no profile loaded yet, so
    // repeated calls after a load do nothing.
    if (streamingUiStateOf(uiState).isLoggedIn && profileUiStateOf(profileState).profile == null) {
        profileViewModel.load()
    }
}

private fun fourthFlagOf(state: MutableState<Boolean>): Boolean = state.value

private fun setFourthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Like the other string accessors, this returns the state's current String unchanged.
 */
internal fun fifthStringOf(state: MutableState<String>): String = state.value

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
internal fun dismissSocialSetup(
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
internal fun socialSetupDone(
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
 * Same accessor pattern as above: each function only unwraps or assigns the holder it is given,
 * leaving any recomposition tracking to wherever it is called.
 */
private fun readUpdateState(state: State<UpdateState>): UpdateState = state.value
private fun readNetworkPolicy(state: State<AndroidNetworkAccessPolicy>): AndroidNetworkAccessPolicy = state.value
private fun writeTab(state: MutableState<DiscoveryContentTab>, value: DiscoveryContentTab) { state.value = value }
private fun writeSection(state: MutableState<DiscoverySection>, value: DiscoverySection) { state.value = value }
internal fun writeNotificationRefreshVersion(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeOpenedNotification(state: MutableState<InAppNotification?>, value: InAppNotification?) { state.value = value }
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
