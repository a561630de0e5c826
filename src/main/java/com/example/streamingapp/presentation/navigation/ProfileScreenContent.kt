/*
 * Renders the profile destination of the navigation graph. When invoked, it starts a one-time
 * effect on the main view model and collects the shared downloads flow with lifecycle awareness.
 * It then derives the playlist count and the per-account download count, builds one remembered
 * callback per profile action, and hands everything to ProfileScreen. Each callback lives in the
 * composer's slot table inside its own replace group and is rebuilt only when an instance it
 * captures changes, so recompositions pass the same lambdas. Slots are read by position, so the
 * groups must keep the same order on every composition.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.FlowExtKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.media.MovieBoxStreamDownloads
import com.example.streamingapp.data.media.MovieBoxStreamDownloadsKt
import com.example.streamingapp.data.media.StreamDownloadItem
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.profile.LearningProgressViewModel
import com.example.streamingapp.presentation.profile.ProfileScreenKt
import com.example.streamingapp.presentation.profile.ProfileViewModel
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.update.UpdateViewModel

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KFunction

/**
 * Bundles every dependency the profile screen needs so a navigation host can call it as composable
 * content; the State fields are read inside invoke, so changes to them recompose this content.
 */
internal class ProfileScreenContent(
    private val viewModel: MainViewModel,
    private val updateViewModel: UpdateViewModel,
    private val profileViewModel: ProfileViewModel,
    private val learningProgressViewModel: LearningProgressViewModel,
    private val navController: NavHostController,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val openHistoryPlayback: (WatchHistoryItem) -> Unit,
    private val editorialRepository: EditorialRepository,
    private val mainState: State<StreamingUiState>,
    private val authStore: AuthStore,
    private val updateState: State<UpdateState>
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The scope, entry and changed parameters are never read; every input comes from the
     * constructor fields and the downloads flow.
     */
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        // The effect block is remembered so the same instance is reused until a different
        // viewModel arrives; changedInstance compares by identity, and Empty marks a slot that was
        // never written.
        composer.startReplaceGroup(1200897635)
        val launchedEffectChanged = composer.changedInstance(viewModel)
        var launchedEffectValue = composer.rememberedValue()
        if (launchedEffectChanged || launchedEffectValue === Composer.Companion.Empty) {
            launchedEffectValue = ProfileLaunchedEffect(viewModel, null)
            composer.updateRememberedValue(launchedEffectValue)
        }
        // The slot table hands values back as Any?, so the cast restores the suspending receiver
        // type LaunchedEffect expects.
        val launchedEffectBlock = launchedEffectValue as suspend CoroutineScope.() -> Unit
        composer.endReplaceGroup()
        // Keyed on Unit, the effect launches once when this content enters composition and is
        // cancelled when it leaves; a later change of viewModel swaps the remembered block but
        // does not relaunch the effect, because the key never changes.
        EffectsKt.LaunchedEffect(Unit, launchedEffectBlock, composer, 6)
        // Turns the shared downloads flow into State, so each new emission recomposes this content
        // and the account-scoped count is recalculated.
        val downloadsState: State<List<StreamDownloadItem>> = FlowExtKt.collectAsStateWithLifecycle(
            MovieBoxStreamDownloads.downloads, null as LifecycleOwner?,
            null as Lifecycle.State?, null as CoroutineContext?,
            composer, 0, 7
        )
        composer.startReplaceGroup(1200976008)
        val updateActionChanged = composer.changedInstance(updateViewModel)
        var updateActionValue = composer.rememberedValue()
        if (updateActionChanged || updateActionValue === Composer.Companion.Empty) {
            // The update action is remembered as a function reference and cast back to a function
            // type at the ProfileScreen call, so its identity stays stable while updateViewModel
            // is the same instance.
            updateActionValue = ProfileUpdateAction(updateViewModel) as KFunction<*>
            composer.updateRememberedValue(updateActionValue)
        }
        val updateAction = updateActionValue as KFunction<*>
        composer.endReplaceGroup()
        // Reading mainState.value subscribes this content to the main state, and an empty playlist
        // list gives 0. For downloads, streamAccountScope is recomputed from identityKey for each
        // item, and any item whose accountScope differs is skipped; with five downloads of which
        // two match, downloadCount is 2.
        val myPlaylistCount = mainState.value.playlists.size
        // Only downloads that belong to the signed-in account are counted.
        val downloadCount = downloadsState.value.count { item ->
            item.metadata.accountScope == MovieBoxStreamDownloadsKt.streamAccountScope(authStore.identityKey())
        }
        // Read once per composition and passed by value, so ProfileScreen gets the newest update
        // state each time this content recomposes.
        val updateStateValue = updateState.value
        // Each navigation callback below follows one pattern: open a replace group, check
        // navController by identity, reuse the remembered lambda unless the controller changed or
        // the slot is Empty, then cast back to the function type.
        composer.startReplaceGroup(1200910044)
        val editProfileChanged = composer.changedInstance(navController)
        var editProfileValue = composer.rememberedValue()
        if (editProfileChanged || editProfileValue === Composer.Companion.Empty) {
            editProfileValue = { navController.navigate(AppRoute.ProfileEdit.route) }
            composer.updateRememberedValue(editProfileValue)
        }
        val onNavigateEditProfile = editProfileValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200913310)
        val socialProfileChanged = composer.changedInstance(navController)
        var socialProfileValue = composer.rememberedValue()
        if (socialProfileChanged || socialProfileValue === Composer.Companion.Empty) {
            socialProfileValue = { navController.navigate(AppRoute.SocialProfile.route) }
            composer.updateRememberedValue(socialProfileValue)
        }
        val onNavigateSocialProfile = socialProfileValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200916671)
        val tasteChanged = composer.changedInstance(navController)
        var tasteValue = composer.rememberedValue()
        if (tasteChanged || tasteValue === Composer.Companion.Empty) {
            tasteValue = { navController.navigate(AppRoute.CinematicTaste.route) }
            composer.updateRememberedValue(tasteValue)
        }
        val onNavigateTaste = tasteValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200920037)
        // Unlike the others, this check uses changed, which compares with equals rather than
        // identity, so an equal navigateProtected keeps the remembered callback.
        val subscriptionChanged = composer.changed(navigateProtected)
        var subscriptionValue = composer.rememberedValue()
        if (subscriptionChanged || subscriptionValue === Composer.Companion.Empty) {
            // The callback passes the subscription-purchase feature along with the plans route and
            // leaves the decision about whether to proceed to navigateProtected.
            subscriptionValue = {
                navigateProtected(
                    ProtectedFeature.SUBSCRIPTION_PURCHASE,
                    AppRoute.SubscriptionPlans.route
                )
            }
            composer.updateRememberedValue(subscriptionValue)
        }
        val onNavigateSubscription = subscriptionValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200924541)
        val historyChanged = composer.changedInstance(navController)
        var historyValue = composer.rememberedValue()
        if (historyChanged || historyValue === Composer.Companion.Empty) {
            historyValue = { navController.navigate(AppRoute.WatchHistory.route) }
            composer.updateRememberedValue(historyValue)
        }
        val onNavigateHistory = historyValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200927937)
        val learningProgressChanged = composer.changedInstance(navController)
        var learningProgressValue = composer.rememberedValue()
        if (learningProgressChanged || learningProgressValue === Composer.Companion.Empty) {
            learningProgressValue = { navController.navigate(AppRoute.LearningProgress.route) }
            composer.updateRememberedValue(learningProgressValue)
        }
        val onNavigateLearningProgress = learningProgressValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200931263)
        val broadcastsChanged = composer.changedInstance(navController)
        var broadcastsValue = composer.rememberedValue()
        if (broadcastsChanged || broadcastsValue === Composer.Companion.Empty) {
            broadcastsValue = { navController.navigate(AppRoute.BroadcastInbox.route) }
            composer.updateRememberedValue(broadcastsValue)
        }
        val onNavigateBroadcasts = broadcastsValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200934725)
        val openBroadcastChanged = composer.changedInstance(navController)
        var openBroadcastValue = composer.rememberedValue()
        if (openBroadcastChanged || openBroadcastValue === Composer.Companion.Empty) {
            // The broadcast id is forwarded unchanged to BroadcastDetail.create, which builds the
            // destination route when the callback runs.
            openBroadcastValue = { broadcastId: String ->
                navController.navigate(AppRoute.BroadcastDetail.create(broadcastId))
            }
            composer.updateRememberedValue(openBroadcastValue)
        }
        val onOpenBroadcast = openBroadcastValue as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200938075)
        val supportChanged = composer.changedInstance(navController)
        var supportValue = composer.rememberedValue()
        if (supportChanged || supportValue === Composer.Companion.Empty) {
            // Support.create is called with no arguments each time the callback runs, so the route
            // is built at click time rather than when the lambda is remembered.
            supportValue = { navController.navigate(AppRoute.Support.create()) }
            composer.updateRememberedValue(supportValue)
        }
        val onNavigateSupport = supportValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200941178)
        val downloadsChanged = composer.changedInstance(navController)
        var downloadsValue = composer.rememberedValue()
        if (downloadsChanged || downloadsValue === Composer.Companion.Empty) {
            downloadsValue = { navController.navigate(AppRoute.Downloads.route) }
            composer.updateRememberedValue(downloadsValue)
        }
        val onNavigateDownloads = downloadsValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200944415)
        val changePasswordChanged = composer.changedInstance(navController)
        var changePasswordValue = composer.rememberedValue()
        if (changePasswordChanged || changePasswordValue === Composer.Companion.Empty) {
            changePasswordValue = { navController.navigate(AppRoute.ChangePassword.route) }
            composer.updateRememberedValue(changePasswordValue)
        }
        val onNavigateChangePassword = changePasswordValue as () -> Unit
        composer.endReplaceGroup()
        // openHistoryPlayback is passed straight through without remembering, because it is a
        // constructor field that stays the same for this instance.
        val onOpenHistoryPlayback = openHistoryPlayback
        composer.startReplaceGroup(1200949904)
        val openMovieChanged = composer.changedInstance(navController)
        var openMovieValue = composer.rememberedValue()
        if (openMovieChanged || openMovieValue === Composer.Companion.Empty) {
            // Only the movie's id reaches the route; the rest of the Movie object is not used for
            // navigation.
            openMovieValue = { title: Movie ->
                navController.navigate(AppRoute.RichDetails.create(title.id))
            }
            composer.updateRememberedValue(openMovieValue)
        }
        val onOpenMovie = openMovieValue as (Movie) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200986414)
        // The logout lambda captures both viewModel and navController, so a change in either
        // rebuilds it; or evaluates both sides, so both changedInstance calls always run and each
        // keeps its own slot.
        val logoutChanged =
            (composer.changedInstance(viewModel)) or (composer.changedInstance(navController))
        var logoutValue = composer.rememberedValue()
        if (logoutChanged || logoutValue === Composer.Companion.Empty) {
            // The view model's logout is called before navigating to the login route through
            // navigateSingleTop, so the session call is issued before the screen changes.
            logoutValue = {
                viewModel.logout()
                navigateSingleTop(navController, AppRoute.Login.route)
            }
            composer.updateRememberedValue(logoutValue)
        }
        val onLogout = logoutValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200994874)
        val updatesChanged = composer.changedInstance(navController)
        var updatesValue = composer.rememberedValue()
        if (updatesChanged || updatesValue === Composer.Companion.Empty) {
            updatesValue = { navController.navigate(AppRoute.AppUpdate.route) }
            composer.updateRememberedValue(updatesValue)
        }
        val onNavigateUpdates = updatesValue as () -> Unit
        composer.endReplaceGroup()
        // The repository goes to ProfileScreen as is, without a remembered slot, because the
        // constructor field already holds a single instance.
        val repository = editorialRepository
        composer.startReplaceGroup(1200956163)
        val openShortChanged = composer.changedInstance(navController)
        var openShortValue = composer.rememberedValue()
        if (openShortChanged || openShortValue === Composer.Companion.Empty) {
            // The short id is passed unchanged into EditorialShorts.create when the callback runs.
            openShortValue = { shortId: String ->
                navController.navigate(AppRoute.EditorialShorts.create(shortId))
            }
            composer.updateRememberedValue(openShortValue)
        }
        val onOpenShort = openShortValue as (String) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200959677)
        val savedPlaylistsChanged = composer.changedInstance(navController)
        var savedPlaylistsValue = composer.rememberedValue()
        if (savedPlaylistsChanged || savedPlaylistsValue === Composer.Companion.Empty) {
            savedPlaylistsValue = { navController.navigate(AppRoute.SavedPlaylists.route) }
            composer.updateRememberedValue(savedPlaylistsValue)
        }
        val onNavigateSavedPlaylists = savedPlaylistsValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200962973)
        val privacyChanged = composer.changedInstance(navController)
        var privacyValue = composer.rememberedValue()
        if (privacyChanged || privacyValue === Composer.Companion.Empty) {
            privacyValue = { navController.navigate(AppRoute.ProfilePrivacy.route) }
            composer.updateRememberedValue(privacyValue)
        }
        val onNavigatePrivacy = privacyValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200966200)
        val playlistsChanged = composer.changedInstance(navController)
        var playlistsValue = composer.rememberedValue()
        if (playlistsChanged || playlistsValue === Composer.Companion.Empty) {
            playlistsValue = { navController.navigate(AppRoute.Playlists.route) }
            composer.updateRememberedValue(playlistsValue)
        }
        val onNavigatePlaylists = playlistsValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200969281)
        val savedTitlesChanged = composer.changedInstance(navController)
        var savedTitlesValue = composer.rememberedValue()
        if (savedTitlesChanged || savedTitlesValue === Composer.Companion.Empty) {
            // Saved titles and saved posts each get their own group and slot even though both
            // capture the same navController, because every group holds exactly one remembered
            // lambda.
            savedTitlesValue = { navController.navigate(AppRoute.ProfileSavedTitles.route) }
            composer.updateRememberedValue(savedTitlesValue)
        }
        val onNavigateSavedTitles = savedTitlesValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(1200972608)
        val savedPostsChanged = composer.changedInstance(navController)
        var savedPostsValue = composer.rememberedValue()
        if (savedPostsChanged || savedPostsValue === Composer.Companion.Empty) {
            savedPostsValue = { navController.navigate(AppRoute.ProfileSavedPosts.route) }
            composer.updateRememberedValue(savedPostsValue)
        }
        val onNavigateSavedPosts = savedPostsValue as () -> Unit
        composer.endReplaceGroup()
        // Arguments follow ProfileScreen's parameter order, and many share the type () -> Unit, so
        // swapping two callbacks still compiles but wires the wrong action; updateAction is cast
        // to Function1 here to match its parameter.
        ProfileScreenKt.ProfileScreen(
            profileViewModel, learningProgressViewModel, onNavigateEditProfile,
            onNavigateSocialProfile, onNavigateTaste,
            onNavigateSubscription, onNavigateHistory,
            onNavigateLearningProgress, onNavigateBroadcasts,
            onOpenBroadcast, onNavigateSupport,
            onNavigateDownloads, onNavigateChangePassword,
            onOpenHistoryPlayback, onOpenMovie, onLogout,
            updateStateValue,
            onNavigateUpdates, repository,
            onOpenShort, onNavigateSavedPlaylists,
            onNavigatePrivacy, onNavigatePlaylists,
            onNavigateSavedTitles, onNavigateSavedPosts,
            myPlaylistCount,
            downloadCount,
            updateAction as Function1<*, *>, composer, 0, 0, 0, 0
        )
    }
}
