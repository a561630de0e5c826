/*
 * The profile area's routes in the nav graph (StreamingNavGraph joins watch history, broadcasts,
 * learning progress, the support ticket, the payment ticket, a public playlist and the social
 * profile settings itself): the profile hub and its edit, privacy, saved titles, history, saved
 * playlists and taste pages, support and a new ticket, subscription plans with web checkout, card transfer,
 * and the user's playlists. The view models that several
 * routes share (the profile, support, learning progress) live on the activity, under the same
 * keys StreamingNavGraph uses; the others on their back stack entry. Repositories are the app's network ones.
 */
package com.example.streamingapp.presentation.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.repository.NetworkBroadcastRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.data.repository.NetworkSupportRepository
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.editorial.rememberEditorialRepository
import com.example.streamingapp.presentation.player.PublicPlaybackPreference
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.profile.CardPaymentScreen
import com.example.streamingapp.presentation.profile.CheckoutResultDialog
import com.example.streamingapp.presentation.profile.CinematicTasteScreen
import com.example.streamingapp.presentation.profile.LearningProgressViewModel
import com.example.streamingapp.presentation.profile.PrivacyPolicyScreen
import com.example.streamingapp.presentation.profile.ProfileEditScreen
import com.example.streamingapp.presentation.profile.ProfileLibraryScreen
import com.example.streamingapp.presentation.profile.ProfileScreen
import com.example.streamingapp.presentation.profile.ProfileViewModel
import com.example.streamingapp.presentation.profile.SupportScreen
import com.example.streamingapp.presentation.profile.SupportViewModel
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.PlaylistsScreen
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.update.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * The factory ignores the class it is asked for and casts whatever create returns, so each caller
 * must request the same type its lambda builds; a mismatch surfaces only as a cast failure where
 * the view model is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <VM : ViewModel> factory(create: () -> VM) = object : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
}

/**
 * One AuthStore per context, built on the application context so it does not hold the activity.
 */
@Composable
private fun authStore(): AuthStore {
    val context = LocalContext.current
    return remember(context) { AuthStore(context.applicationContext) }
}

/** The profile view model the hub, edit, privacy and saved-titles routes share. */
@Composable
private fun profileViewModel(main: MainViewModel): ProfileViewModel {
    val auth = authStore()
    // The view model is scoped to the activity, so the factory runs only on the first request, and
    // later calls get that same instance back; the main passed in on later calls is then unused.
    // LocalContext must be a ComponentActivity here, or the cast throws.
    return viewModel(LocalContext.current as ComponentActivity, factory = factory {
        ProfileViewModel(
            main.repository,
            NetworkSubscriptionRepository(auth),
            NetworkBroadcastRepository(auth),
            DetailEngagementConsentRepository(NetworkModule.createDetailEngagementPrivacyApi(tokenProvider = auth::getToken)),
        )
    })
}

/**
 * Activity-scoped in the same way, so the Support and new-ticket routes work with one
 * SupportViewModel and see each other's tickets.
 */
@Composable
private fun supportViewModel(): SupportViewModel {
    val auth = authStore()
    return viewModel(LocalContext.current as ComponentActivity, factory = factory { SupportViewModel(NetworkSupportRepository(auth)) })
}

/**
 * Each composable block below builds its screen's dependencies inside the composition, so the view
 * model lookups resolve against whichever owner that block names, the activity or the route's back
 * stack entry.
 */
internal fun NavGraphBuilder.profileRoutes(
    main: MainViewModel,
    navController: NavHostController,
    mainState: State<StreamingUiState>,
    updateState: State<UpdateState>,
    navigateProtected: (ProtectedFeature, String) -> Unit,
    openHistoryPlayback: (WatchHistoryItem) -> Unit,
    webCheckout: WebCheckoutRepository,
    paidRevision: MutableIntState,
    updateViewModel: UpdateViewModel,
    publicWatchController: PublicWatchSessionController,
) {
    // Pops one entry, so it returns to whatever route opened the current one.
    val back: () -> Unit = { navController.popBackStack() }
    composable(AppRoute.Profile.route) {
        val auth = authStore()
        // Learning progress is activity-scoped, so the same instance the profile hub gets here is
        // the one other routes get from the activity.
        val learning: LearningProgressViewModel = viewModel(LocalContext.current as ComponentActivity, factory = factory {
            LearningProgressViewModel(NetworkLearningRepository(auth))
        })
        // Most actions are plain navigations; only subscription goes through navigateProtected, so
        // a signed-out user is checked before reaching plans, and logout uses navigateSingleTop,
        // which clears every saved stack when heading to Login.
        ProfileScreen(
            viewModel = profileViewModel(main),
            learningVm = learning,
            onEditProfile = { navController.navigate(AppRoute.ProfileEdit.route) },
            onSocialProfile = { navController.navigate(AppRoute.SocialProfile.route) },
            onCinematicTaste = { navController.navigate(AppRoute.CinematicTaste.route) },
            onSubscription = { navigateProtected(ProtectedFeature.SUBSCRIPTION_PURCHASE, AppRoute.SubscriptionPlans.route) },
            onWatchHistory = { navController.navigate(AppRoute.WatchHistory.route) },
            onLearningProgress = { navController.navigate(AppRoute.LearningProgress.route) },
            onBroadcasts = { navController.navigate(AppRoute.BroadcastInbox.route) },
            onBroadcastMessage = { navController.navigate(AppRoute.BroadcastDetail.create(it)) },
            onSupport = { navController.navigate(AppRoute.Support.create()) },
            onDownloads = { navController.navigate(AppRoute.Downloads.route) },
            onChangePassword = { navController.navigate(AppRoute.ChangePassword.route) },
            onMovieClick = openHistoryPlayback,
            onSavedTitleClick = { navController.navigate(AppRoute.RichDetails.create(it.id)) },
            onLogout = {
                // Her public listing closes before the logout ends her token, and public watching
                // starts off for whoever signs in next.
                val listingClose = publicWatchController.onPlaybackClosed()
                PublicPlaybackPreference.reset()
                main.logout { listingClose?.join() }
                navController.navigateSingleTop(AppRoute.Login.route)
            },
            updateState = updateState.value,
            onOpenUpdate = { navController.navigate(AppRoute.AppUpdate.route) },
            onSavedPlaylists = { navController.navigate(AppRoute.SavedPlaylists.route) },
            onPrivacyPolicy = { navController.navigate(AppRoute.ProfilePrivacy.route) },
            // By position these three open the playlists, the saved titles and the saved posts.
            onHelpCenter = { navController.navigate(AppRoute.Playlists.route) },
            onContactUs = { navController.navigate(AppRoute.ProfileSavedTitles.route) },
            onRateApp = { navController.navigate(AppRoute.ProfileSavedPosts.route) },
            count = mainState.value.playlists.size,
            shareLinkProvider = AppShareLinkFetcher(updateViewModel)::invoke,
        )
    }
    composable(AppRoute.ProfileEdit.route) {
        // A saved edit reloads the shared profile before going back.
        val profile = profileViewModel(main)
        // The edit view model lives on this back stack entry, while the reload goes to the shared
        // activity profile before popping, so the hub shows the edit on return.
        ProfileEditScreen(viewModel(factory = ProfileEditViewModelFactory(main.repository))) {
            profile.load()
            navController.popBackStack()
        }
    }
    // Privacy reads the same shared profile view model as the hub and its edit page.
    composable(AppRoute.ProfilePrivacy.route) { PrivacyPolicyScreen(profileViewModel(main)) }
    composable(AppRoute.History.route) { StreamingNavHostComposable31(main, navController) }
    // The destination helper returns a function of the animated scope and entry, which is called
    // at once with this block's receiver and entry.
    composable(AppRoute.SavedPlaylists.route) { SavedPlaylistsDestination(rememberEditorialRepository(authStore()), navController)(this, it) }
    composable(AppRoute.ProfileSavedTitles.route) {
        // A saved title opens its rich details by id, the same route the hub uses for saved
        // titles.
        ProfileLibraryScreen(profileViewModel(main)) { navController.navigate(AppRoute.RichDetails.create(it.id)) }
    }
    composable(AppRoute.CinematicTaste.route) {
        // The taste view model is scoped to this entry, so it is built again each time the route
        // is entered anew.
        CinematicTasteScreen(viewModel(factory = CinematicTasteViewModelFactory(main.repository)), back)
    }
    // The category argument is optional, nullable and null by default, so the plain support route
    // works without it.
    composable(
        AppRoute.Support.route,
        arguments = listOf(navArgument("category") { type = NavType.StringType; nullable = true; defaultValue = null }),
    ) { with(SupportRoute(supportViewModel(), navController)) { Content(it) } }
    composable(AppRoute.SupportNewTicket.route) {
        // A new ticket starts with an empty category id, and a created ticket opens its detail
        // route by the id the screen reports.
        SupportScreen(supportViewModel(), back, { navController.navigate(AppRoute.SupportTicketDetail.create(it)) }, initialCategoryId = "")
    }
    composable(AppRoute.CardPayment.route) {
        val auth = authStore()
        // The card-payment API gets the token as a function reference, not a captured string, and
        // is remembered per AuthStore so recompositions reuse it.
        StreamingNavHostCardPaymentDestination(auth, remember(auth) { NetworkModule.createCardPaymentApi(auth::getToken) }, navController)(this, it)
    }
    composable(AppRoute.Playlists.route) { PlaylistsDestination(main, navController)(this, it) }
    composable(AppRoute.CreatePlaylist.route) {
        // Opens the playlists screen with its create form already shown; a created playlist
        // navigates to its collection.
        PlaylistsScreen(main, initialShowCreate = true) { navController.navigate(AppRoute.Collection.create(it)) }
    }
    // The route object holds no state of its own; every piece of state it needs is remembered
    // inside invoke, so building it again on recomposition loses nothing.
    composable(AppRoute.SubscriptionPlans.route) { SubscriptionPlansRoute(navController, mainState, webCheckout, paidRevision)(this, it) }
}

/**
 * The plans with their purchase: the root's web checkout runs while the route is shown (resumed and refreshed,
 * paused on leaving); a method tap begins a checkout; the order is polled, and one that ends or comes
 * back without a browser is shown in the result dialog, checked again on demand; one paid reloads the plans.
 */
private class SubscriptionPlansRoute(
    private val navController: NavHostController,
    private val mainState: State<StreamingUiState>,
    private val webCheckout: WebCheckoutRepository,
    private val paidRevision: MutableIntState,
) {
    /**
     * Draws the plans destination, then layers the order polling, the paid-revision bump and the
     * result dialog over it, all keyed to state remembered in this composition.
     */
    @Composable
    operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
        val context = LocalContext.current
        val auth = authStore()
        // The token is read once per AuthStore instance, so it holds the session as it stood when
        // the route first composed.
        val token = remember(auth) { auth.getToken() }
        // The checkout session runs only while the route is in composition and is cancelled when
        // it leaves.
        LaunchedEffect(webCheckout) { runWebCheckoutSession(webCheckout) }
        val paymentConfig = webCheckout.current.collectAsState()
        val recentOrder = webCheckout.recentOrder.collectAsState()
        val latestOrder = webCheckout.latestOrder.collectAsState()
        // Holds the order id the result dialog shows; null hides the dialog, and each change
        // restarts the polling effect below.
        val resultOrder = remember { mutableStateOf<String?>(null) }
        // Retries launched from the dialog run in this composition's scope and are cancelled when
        // the route leaves.
        val retryScope = rememberCoroutineScope()
        StreamingNavHostSubscriptionPlansDestination(
            webCheckout = webCheckout,
            paidRevisionState = paidRevision,
            paymentPlanState = remember { mutableStateOf<String?>(null) },
            navController = navController,
            mainState = mainState,
            eventRetryScope = retryScope,
            authStore = auth,
            paymentToken = token.orEmpty(),
            paymentBusyState = remember { mutableStateOf(false) },
            paymentConfigState = paymentConfig,
            context = context,
            resultOrderState = resultOrder,
            subscriptionRepo = remember(auth) { NetworkSubscriptionRepository(auth) },
            recentPaymentOrderState = recentOrder,
        )(scope, entry)
        // Polls the shown order, or a pending one recovered from an earlier start, until it ends.
        LaunchedEffect(webCheckout, resultOrder.value) { pollPendingCheckout(webCheckout, resultOrder) }
        // Keyed on the latest order's value, so the revision rises once as a status moves from
        // pending to "paid", not on every recomposition.
        LaunchedEffect(latestOrder.value) { if (latestOrder.value?.webCheckoutStatus == "paid") paidRevision.intValue++ }
        // The dialog receives a status only when the latest order is the one being shown; for any
        // other order id it receives null.
        resultOrder.value?.let { orderId ->
            CheckoutResultDialog(
                status = latestOrder.value?.takeIf { it.id == orderId },
                onClose = { resultOrder.value = null },
                onCheck = { retryScope.launch { checkCheckoutAndNotify(webCheckout, orderId, context) } },
            )
        }
    }
}
