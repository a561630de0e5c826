/*
 * The app's root composable: one NavHost over AppRoute inside the shell (top bar, category
 * drawer, bottom navigation), starting at the splash. Signed-out users who reach a route that
 * needs an account are sent to login, and the route they wanted is kept for after sign-in. A
 * mandatory update shows its notice over everything, and a lost connection the offline screen. Each registered route draws its
 * destination class (the former lambdas of this function); the routes whose screens are not
 * built yet are left out until they are.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.streamingapp.data.chat.ChatInvalidationClient
import com.example.streamingapp.data.chat.ChatModule
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.editorial.BrowserWatchTitle
import com.example.streamingapp.data.media.DownloadStorageGate
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.data.social.RemotePeopleDiscoveryRepository
import com.example.streamingapp.data.social.SocialIdentityRequirements
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.presentation.update.OptionalUpdateBanner
import com.example.streamingapp.presentation.update.observeUpdateNoticeActions
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.Alignment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filterNotNull
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel
import com.example.streamingapp.presentation.details.BrowserWatchBanner
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.editorial.rememberEditorialRepository
import com.example.streamingapp.presentation.learning.LocalLearningModeEnabled
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.profile.BroadcastRefreshEffect
import com.example.streamingapp.presentation.profile.ProfileViewModel
import com.example.streamingapp.presentation.profile.LocalMembershipAccess
import com.example.streamingapp.presentation.profile.LocalSocialIdentityAccess
import com.example.streamingapp.presentation.profile.MembershipAccess
import com.example.streamingapp.presentation.profile.PendingFeatureDestination
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.profile.SocialIdentitySetupDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.recommendation.RemoteTrendAnalyticsRepository
import com.example.streamingapp.data.repository.NetworkBroadcastRepository
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.data.repository.NetworkSupportRepository
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.profile.BroadcastInboxViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import com.example.streamingapp.presentation.profile.LearningProgressViewModel
import com.example.streamingapp.presentation.profile.SupportViewModel
import android.net.Uri
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.streamingapp.data.remote.NetworkHealthMonitor
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.networkClient
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.chat.ChatShareEnvironment
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.chat.LocalChatShareEnvironment
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.auth.RegisterScreen
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.screens.BottomNavDefaults
import com.example.streamingapp.presentation.screens.CinematicNavigationLayout
import com.example.streamingapp.presentation.screens.DownloadStorageDialog
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.screens.cinematicNavigationLayout
import com.example.streamingapp.presentation.update.MandatoryUpdateNotice
import com.example.streamingapp.presentation.update.UpdateUiAction
import com.example.streamingapp.presentation.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import com.example.streamingapp.domain.model.social.InAppNotification
import com.example.streamingapp.presentation.player.PublicPlaybackPreference
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun StreamingNavHost(
    viewModel: MainViewModel,
    updateViewModel: UpdateViewModel,
    eventRepository: DurableUserEventRepository,
    pendingRoute: MutableState<String?> = remember { mutableStateOf(null) },
    navController: NavHostController = rememberNavController(),
) {
    val mainState = viewModel.state.collectAsState()
    val updateState = updateViewModel.state.collectAsState()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // The route a signed-out user asked for; login returns there (LoginDestination).
    val protectedDestination = remember { mutableStateOf<String?>(null) }
    val chatAccess = remember { mutableStateOf(ChatAccessPolicy()) }
    val chatHubResetSignal = remember { mutableIntStateOf(0) }
    val mandatoryNoticeVisible = remember { mutableStateOf(true) }
    val categoryDrawerState = rememberDrawerState(DrawerValue.Closed)
    val eventRetryScope = rememberCoroutineScope()
    val handleUpdateAction: (UpdateUiAction) -> Unit = remember(updateViewModel) {
        { action ->
            when (action) {
                UpdateUiAction.CHECK -> updateViewModel.checkManually()
                UpdateUiAction.DOWNLOAD -> updateViewModel.startDownload()
                UpdateUiAction.CANCEL -> updateViewModel.cancelDownload()
                UpdateUiAction.INSTALL, UpdateUiAction.OPEN_SETTINGS -> updateViewModel.requestInstall()
                UpdateUiAction.RETRY -> updateViewModel.retry()
            }
        }
    }

    // Connectivity: the default network and the requests' own reachability, confirmed by the
    // backend's health probe. A long outage (or a VPN the backend refuses) covers the app with the
    // offline screen; each recovery bumps connectionRecoveryRevision, which refreshes Home.
    val context = LocalContext.current
    val networkState = rememberAppNetworkState(context)
    val connected = remember { mutableStateOf(true) }
    val connectionRetrying = remember { mutableStateOf(false) }
    val connectionRecoveryRevision = remember { mutableIntStateOf(0) }
    val publicVpnAllowed = remember { mutableStateOf(true) }
    val manualRetries = remember { MutableSharedFlow<Unit>(extraBufferCapacity = 1) }
    val healthApi = remember { NetworkModule.createBackendHealthApi() }
    LaunchedEffect(healthApi) {
        snapshotFlow { networkState.value.internetAvailable }
            .confirmedConnection(NetworkHealthMonitor.reachable, manualRetries) { backendHealthWithTimeout(healthApi) }
            .collect { updateConnectedState(connected, connectionRetrying, it) }
    }
    LaunchedEffect(Unit) {
        snapshotFlow { connected.value }.connectionRecoveries().collect(ConnectionRecoveryCollector(connectionRecoveryRevision))
    }
    LaunchedEffect(Unit) { pollPublicVpnPolicy(publicVpnAllowed) }
    RefreshOnConnectionRecovery(connectionRecoveryRevision.intValue) { viewModel.refreshHome() }
    // Queued events go out at start and after each recovery; the signed connection packets are
    // fetched again every 10 s (ApiConnection.monitor).
    LaunchedEffect(connectionRecoveryRevision.intValue) { eventRepository.retryPending() }
    LaunchedEffect(Unit) { ApiConnection.monitor() }
    val vpnBlocked = isAppVpnBlocked(networkState.value.vpnActive, publicVpnAllowed.value)
    val connection = rememberConnectionPresentation(connected.value, vpnBlocked)

    // Whole-app gate: a signed-out user on a route that needs an account goes to login.
    LaunchedEffect(currentRoute, mainState.value.isLoggedIn) {
        if (requiresWholeAppAuthentication(currentRoute, mainState.value.isLoggedIn)) {
            protectedDestination.value = protectedDestination.value ?: concreteRoute(backStackEntry)
            navController.navigateSingleTop(AppRoute.Login.route)
        }
    }
    // A link the activity was opened with waits for the splash to finish and for sign-in.
    LaunchedEffect(pendingRoute.value, currentRoute, mainState.value.isLoggedIn) {
        val route = pendingRoute.value ?: return@LaunchedEffect
        if (currentRoute == null || currentRoute == AppRoute.Splash.route) return@LaunchedEffect
        if (mainState.value.isLoggedIn) {
            pendingRoute.value = null
            // A chat or social link the access policy denies opens the Chats hub instead.
            val policy = chatAccess.value
            val denied = requiresChatAccess(route, policy.canUseChat) || requiresSocialAccess(route, policy.canUseSocial, policy.canUseChat)
            navController.navigateSingleTop(if (denied) AppRoute.Chats.route else route)
        } else {
            protectedDestination.value = route
        }
    }

    val showShell = mainState.value.isLoggedIn && currentRoute in mainTabRoutes
    val discoveryConfig = DiscoveryFeatureConfig.Default
    val mainTabs = BottomNavDefaults.items(LocalLearningModeEnabled.current, discoveryConfig.destinationEnabled, chatAccess.value.canUseSocial)
    val navLayout = cinematicNavigationLayout(LocalConfiguration.current.screenWidthDp, LocalConfiguration.current.screenHeightDp)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val motionScale = LocalMotionPolicy.current.navigationDurationScale
    val mainTabMotion = remember(isRtl, motionScale, mainTabs) { mutableStateOf(MainTabMotion(mainTabs.map { it.route }, isRtl, motionScale)) }
    // The update a media start or the notice waits on: only a mandatory one.
    val mandatoryUpdate = remember(updateState) { derivedStateOf { currentManifest(updateState.value)?.takeIf { it.mandatory } } }
    val networkAccess = updateViewModel.networkAccessPolicy.collectAsState()
    LaunchedEffect(updateViewModel) { refreshForegroundPolicyPeriodically(updateViewModel) }
    // A handled tap on the content shows a closed mandatory notice again.
    val revealMandatoryNotice = remember { MandatoryNoticeReveal(mandatoryNoticeVisible) }

    // The repositories and view models the routes are built with.
    val appContext = context.applicationContext
    val authStore = remember(appContext) { AuthStore(appContext) }
    val token = authStore.getToken()
    val recommendationApi = remember(authStore) { NetworkModule.createPreparedRecommendationApi(tokenProvider = authStore::getToken) }
    val recommendationRepo = remember(recommendationApi) { RemoteRecommendationRepository(recommendationApi, authStore::identityKey) }
    val trendAnalyticsRepo = remember(recommendationApi) { RemoteTrendAnalyticsRepository(recommendationApi) }
    val cardPaymentApi = remember(authStore) { NetworkModule.createCardPaymentApi(authStore::getToken) }
    val learningRepo = remember(authStore) { NetworkLearningRepository(authStore) }
    val learningProgressViewModel: LearningProgressViewModel = viewModel { LearningProgressViewModel(learningRepo) }
    // One instance serves Profile's learning card and LearningProgress; it reloads as either opens,
    // so words saved meanwhile are counted.
    LaunchedEffect(currentRoute) {
        if (currentRoute == AppRoute.Profile.route || currentRoute == AppRoute.LearningProgress.route) learningProgressViewModel.load()
    }
    val supportViewModel: SupportViewModel = viewModel { SupportViewModel(NetworkSupportRepository(authStore)) }
    val recommendationIdentityKey = authStore.identityKey()
    val recommendationRefreshCoordinator = remember {
        RecommendationRefreshCoordinator(recommendationIdentityKey) { recommendationRepo.getActiveGeneration() }
    }
    // One coordinator for the app's run: a sign-in, sign-out or switch of account reloads Home for
    // the new identity, and a new server generation reloads it without a resume.
    LaunchedEffect(recommendationIdentityKey) { recommendationRefreshCoordinator.onIdentityChanged(recommendationIdentityKey) }
    LaunchedEffect(recommendationRefreshCoordinator) { refreshRecommendations(recommendationRefreshCoordinator) }
    val homeViewModel: HomeViewModel = viewModel { HomeViewModel(recommendationRepo, eventRepository, recommendationRefreshCoordinator) }
    val recommendationContextStore = remember { RecommendationContextStore() }
    val subscriptionRepo = remember(authStore) { NetworkSubscriptionRepository(authStore) }
    val detailConsentRepo = remember(authStore) { DetailEngagementConsentRepository(NetworkModule.createDetailEngagementPrivacyApi(tokenProvider = authStore::getToken)) }
    val profileViewModel: ProfileViewModel = viewModel {
        ProfileViewModel(viewModel.repository, subscriptionRepo, NetworkBroadcastRepository(authStore), detailConsentRepo)
    }
    // The header's avatar and unread broadcasts come from the signed-in user's profile.
    val headerProfileState = profileViewModel.state.collectAsState()
    LaunchedEffect(mainState.value.isLoggedIn) { loadProfileIfNeeded(profileViewModel, mainState, headerProfileState) }
    // Its broadcasts stay fresh (polled, and re-read on each invalidation) while the app is started.
    BroadcastRefreshEffect(authStore, profileViewModel.broadcastRepo)
    // The inbox follows the same broadcasts, so a message read there clears the header's dot.
    val broadcastViewModel: BroadcastInboxViewModel = viewModel { BroadcastInboxViewModel(profileViewModel.broadcastRepo) }
    val editorialRepository = rememberEditorialRepository(authStore)
    // One discovery feed per signed-in identity: a sign-in or sign-out starts a new one.
    val discoveryRepo = remember(authStore, recommendationIdentityKey) {
        RemoteDiscoveryRepository(NetworkModule.createDiscoveryApi(tokenProvider = authStore::getToken), recommendationApi)
    }
    val discoveryViewModel: DiscoveryViewModel = viewModel(key = "discovery:$recommendationIdentityKey") {
        DiscoveryViewModel(
            discoveryRepo, eventRepository, mainState.value.isLoggedIn, refreshCoordinator = recommendationRefreshCoordinator,
            filterMoodRecommendations = { filter, list -> retainMoodOrder(viewModel.repository, filter, list) },
        )
    }
    // The people feeds reload on the chat service's feed invalidations (observeInvalidations).
    val peopleDiscoveryRepo = remember(authStore, token) {
        RemotePeopleDiscoveryRepository(
            NetworkModule.createPeopleDiscoveryApi(tokenProvider = authStore::getToken),
            ChatInvalidationClient(NetworkModule.createChatApi(tokenProvider = authStore::getToken), networkClient(), ChatModule.socketUrl(), authStore.getToken()),
        )
    }
    val chatRepo = remember(authStore, token) { ChatModule.createRepository(appContext, authStore::getToken) }
    val publicWatchController = remember(peopleDiscoveryRepo) { PublicWatchSessionController(peopleDiscoveryRepo, eventRetryScope, chatRepo) }
    // App start, stop and resume reach the watch session and the recommendation refresh.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, publicWatchController) {
        observeAppLifecycle(lifecycleOwner, publicWatchController, eventRetryScope, recommendationRefreshCoordinator)
    }
    // Public watching as the title page's and the player's switch change it: on announces the title,
    // off stops the listing (a first value that is off, the state at start that a restore may be
    // writing, is no change; one that is a title, as after the activity is recreated, makes this
    // controller its host again); at sign-in a listing the server still holds is restored. While
    // signed in the app keeps the member present, until sign-out ends that loop (MainViewModel.logout).
    LaunchedEffect(publicWatchController) {
        combine(PublicPlaybackPreference.enabled, PublicPlaybackPreference.titlePublicUid) { enabled, uid -> if (enabled) uid else "" }
            .distinctUntilChanged().dropWhile { it.isEmpty() }.collect { uid ->
                publicWatchController.setPublicPlaybackEnabled(uid.isNotEmpty(), mainState.value.isLoggedIn)
                if (uid.isNotEmpty()) publicWatchController.announceTitle(uid, PublicPlaybackPreference.contentType.value) else publicWatchController.stopPublicListing()
            }
    }
    LaunchedEffect(token, publicWatchController) { if (token != null) publicWatchController.restoreOwnPublicListingWithRetry() }
    LaunchedEffect(token) { if (token != null) { viewModel.appPresence = coroutineContext.job; keepAppPresence(viewModel.repository) } }
    // In-app notifications: the first unread one shows above the app, which it pushes down, and reloads as
    // the chat list changes (a new chat request); opening it (the requests or the chat) or "later" marks it read.
    val visibleNotification = remember { mutableStateOf<InAppNotification?>(null) }
    val openedNotification = remember { mutableStateOf<InAppNotification?>(null) }
    val notificationRefreshVersion = remember { mutableIntStateOf(0) }
    LaunchedEffect(token) {
        if (token != null) runCatching { chatRepo.observeInvalidations().collect { writeNotificationRefreshVersion(notificationRefreshVersion, notificationRefreshVersion.intValue + 1) } }
    }
    LaunchedEffect(token, notificationRefreshVersion.intValue) {
        visibleNotification.value = if (token == null) null else runCatching { peopleDiscoveryRepo.getInAppNotifications().firstOrNull() }.getOrNull()
    }
    LaunchedEffect(openedNotification.value) {
        markNotificationRead(peopleDiscoveryRepo, openedNotification.value ?: return@LaunchedEffect)
        writeNotificationRefreshVersion(notificationRefreshVersion, notificationRefreshVersion.intValue + 1)
    }
    val webCheckout = remember(authStore, token) {
        WebCheckoutRepository(appContext, NetworkModule.createWebCheckoutApi(authStore::getToken), authStore.identityKey(), { authStore.getToken() == token })
    }
    // A raised payment configuration revision in the access policy refetches the plans' checkout configuration.
    val webCheckoutState = rememberUpdatedState(webCheckout)
    val paymentRevisions: (String, Long) -> Unit = { actor, revision -> onAccessInvalidated(authStore, eventRetryScope, webCheckoutState, actor, revision) }
    val streamDownloadPreferenceStore = remember(authStore) { StreamDownloadPreferenceStore(appContext, authStore::identityKey) }
    val chatPickerViewModel: ChatMoviePickerViewModel = viewModel { ChatMoviePickerViewModel(chatRepo) }
    // Playback, downloads and chat pass StreamingNavHostGuards' checks in order: sign-in, a pending
    // mandatory update or a refused VPN, the access check, then the entitlement.
    val navigateProtected: (ProtectedFeature, String) -> Unit = remember(navController) {
        { feature, route -> navigateProtected(navController, appContext, mainState, mandatoryUpdate, mandatoryNoticeVisible, networkAccess, chatAccess, feature, route) }
    }
    val downloadMovie: (String, String) -> Unit = remember(authStore) {
        { movieId, url -> onDownloadMovie(authStore, eventRetryScope, appContext, mandatoryUpdate, mandatoryNoticeVisible, networkAccess, movieId, url) }
    }
    // The update origin configuration the policy reads carry: an equal one from a later read of
    // the same session does not recheck.
    val updateConfiguration = remember(token) { MutableStateFlow<UpdateOriginConfiguration?>(null) }
    LaunchedEffect(updateConfiguration) { updateConfiguration.filterNotNull().collect(updateViewModel::onAuthenticatedConfiguration) }
    // What the signed-in account may do (stream, download, chat), as the server reports it. A 401
    // for the stored token ends the signed-in state (once: the socket retries every 3 s).
    LaunchedEffect(token) {
        if (token != null) observeChatAccess(ChatModule.createAccessPolicy(
            paymentRevisions,
            onAppUpdate = { updateConfiguration.value = it },
        ) { if (authStore.getToken() == it && mainState.value.isLoggedIn) viewModel.onAuthenticationLost() }, token, authStore, authStore.identityKey(), chatAccess)
        else chatAccess.value = ChatAccessPolicy()
    }
    // The chat screens read the policy (and the share sheet its environment) from the composition.
    val chatShareEnvironment = remember(authStore, navController) {
        ChatShareEnvironment(ChatModule.createSharingApi(authStore::getToken)) { kind, uid ->
            navController.navigate(
                when (kind) {
                    "playlist" -> AppRoute.Collection.create(uid)
                    "post", "reel" -> AppRoute.EditorialDetail.create(uid)
                    else -> AppRoute.RichDetails.create(uid)
                }
            )
        }
    }
    val socialIdentityAccess = remember(peopleDiscoveryRepo) { SocialIdentityAccess(eventRetryScope) { peopleDiscoveryRepo.getSocialProfile() } }
    // A member asked to set up a social identity (by the hub, or by a server's "social profile
    // required" refusal) gets the setup dialog: it opens SocialProfile, whose save returns to Chats.
    val socialSetupOrigin = remember { mutableStateOf(false) }
    val approvedSocialChatRoute = remember { mutableStateOf<String?>(null) }
    val shownRoute = remember { mutableStateOf("") }
    SideEffect { shownRoute.value = currentRoute.orEmpty() }
    LaunchedEffect(socialIdentityAccess) {
        SocialIdentityRequirements.events.collect(ApprovedSocialChatCollector(authStore, socialIdentityAccess, approvedSocialChatRoute))
    }
    if (socialIdentityAccess.state.collectAsState().value.showSetup) {
        SocialIdentitySetupDialog(
            onOpenProfile = { socialSetupDone(navController, socialIdentityAccess, false, currentRoute, shownRoute, socialSetupOrigin) },
            onDismiss = { dismissSocialSetup(socialIdentityAccess, false, currentRoute, navController, shownRoute) },
        )
    }
    // The title pages and the hub read membership from the same policy: a refusal opens the plans,
    // and a feature that waited for a plan (paired watch) opens once the policy allows streaming.
    val requestedSocialSection = remember { mutableStateOf<DiscoverySection?>(null) }
    val pendingFeature = remember { mutableStateOf<PendingFeatureDestination?>(null) }
    val membershipAccess = remember(chatAccess.value, navigateProtected) {
        MembershipAccess(chatAccess.value, { navigateProtected(ProtectedFeature.SUBSCRIPTION_PURCHASE, AppRoute.SubscriptionPlans.route) }) { pendingFeature.value = it }
    }
    LaunchedEffect(chatAccess.value.canStream) {
        if (chatAccess.value.canStream && pendingFeature.value == PendingFeatureDestination.PairedWatch) {
            pendingFeature.value = null
            requestedSocialSection.value = DiscoverySection.ONLINE_WATCHERS
            navController.navigateSingleTop(AppRoute.Chats.route)
        }
    }
    CompositionLocalProvider(
        LocalChatAccessPolicy provides chatAccess.value, LocalChatShareEnvironment provides chatShareEnvironment,
        LocalMembershipAccess provides membershipAccess, LocalSocialIdentityAccess provides socialIdentityAccess,
    ) {
    Box(Modifier.fillMaxSize()) {
        Column {
        visibleNotificationOf(visibleNotification)?.let { notice ->
            val close = { writeOpenedNotification(openedNotification, notice); visibleNotification.value = null }
            InAppNotificationBanner(notice, Modifier.background(MaterialTheme.colorScheme.background), close) {
                close()
                if (notice.type == "chat_request") navController.navigate(AppRoute.FriendRequests.route) { launchSingleTop = true }
                else notice.chatPublicUid?.let { navController.navigate(AppRoute.ChatConversation.create(it)) }
            }
        }
        Box(Modifier.observeUpdateNoticeActions { eventRetryScope.launch { revealMandatoryNotice(this) } }) {
        CategoryDrawer(categoryDrawerState, mainState, viewModel, navController, eventRetryScope) {
            StreamingNavHostScaffoldBody(
                isImmersiveRoute = !showShell || isImmersiveChatRoute(currentRoute),
                hasPlaylistListHeader = false,
                currentRoute = currentRoute.orEmpty(),
                animateShell = true,
                chromeDuration = 220,
                navController = navController,
                eventRetryScope = eventRetryScope,
                categoryDrawerState = categoryDrawerState,
                mainState = mainState,
                headerProfileState = headerProfileState,
                identityProtectedRoute = requiresWholeAppAuthentication(currentRoute, mainState.value.isLoggedIn),
                navigationInsets = StreamingNavHostNavigationInsets(showShell, navLayout),
                mainTabMotion = mainTabMotion,
                viewModel = viewModel,
                profileViewModel = profileViewModel,
                editorialRepository = editorialRepository,
                internetAvailable = networkState.value.internetAvailable,
                learningModeEnabled = LocalLearningModeEnabled.current,
                homeViewModel = homeViewModel,
                recommendationContextStore = recommendationContextStore,
                navigateProtected = navigateProtected,
                requestedSocialSection = requestedSocialSection,
                requestedDiscoveryTab = remember { mutableStateOf<DiscoveryContentTab?>(null) },
                personalizationReady = mainState.value.isLoggedIn,
                recommendationIdentityKey = recommendationIdentityKey,
                recommendationRepo = recommendationRepo,
                movieRepo = viewModel.repository,
                eventRepo = eventRepository,
                recommendationRefreshCoordinator = recommendationRefreshCoordinator,
                context = appContext,
                discoveryViewModel = discoveryViewModel,
                trendAnalyticsRepo = trendAnalyticsRepo,
                peopleDiscoveryRepo = peopleDiscoveryRepo,
                discoveryRepo = discoveryRepo,
                chatAccess = chatAccess,
                openEditorialPlaylistPlayback = { content ->
                    content.playlist?.items?.firstOrNull()?.let { navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(it.titleUid, playlistUid = content.uid)) }
                },
                chatRepo = chatRepo,
                chatHubResetSignal = chatHubResetSignal,
                socialChatEntrySignal = remember { mutableIntStateOf(0) },
                publicWatchState = publicWatchController.state.collectAsState(),
                publicWatchController = publicWatchController,
                updateViewModel = updateViewModel,
                authStore = authStore,
                updateState = updateState,
                learningProgressViewModel = learningProgressViewModel,
                openHistoryPlayback = { openHistoryItem(navigateProtected, streamDownloadPreferenceStore, it) },
                handleUpdateAction = handleUpdateAction,
                socialSetupOrigin = socialSetupOrigin,
                socialIdentityAccess = socialIdentityAccess,
                subscriptionRepo = subscriptionRepo,
                webCheckout = webCheckout,
                paidRevision = remember { mutableIntStateOf(0) },
                recentPaymentOrder = webCheckout.recentOrder.collectAsState(),
                resultOrder = remember { mutableStateOf(null) },
                paymentConfig = webCheckout.current.collectAsState(),
                paymentPlan = remember { mutableStateOf(null) },
                paymentBusy = remember { mutableStateOf(false) },
                paymentToken = token,
                cardPaymentApi = cardPaymentApi,
                broadcastViewModel = broadcastViewModel,
                supportViewModel = supportViewModel,
                mandatoryUpdate = mandatoryUpdate,
                networkAccess = networkAccess,
                streamDownloadPreferenceStore = streamDownloadPreferenceStore,
                chatPickerViewModel = chatPickerViewModel,
                learningRepo = learningRepo,
                socialPlaybackScope = rememberCoroutineScope(),
                detailConsentRepo = detailConsentRepo,
                downloadMovie = downloadMovie,
                approvedSocialChatRoute = approvedSocialChatRoute,
                discoveryAvailable = discoveryConfig.destinationEnabled,
                protectedDestination = protectedDestination,
                discoveryConfig = discoveryConfig,
                connectionRecoveryRevision = connectionRecoveryRevision,
                connected = connected,
                mandatoryNoticeVisible = mandatoryNoticeVisible,
                browserWatchBanner = { movie -> BrowserWatchBanner(editorialRepository, BrowserWatchTitle(movie.id, movie.type), mainState.value.isLoggedIn) },
            )()
        }
        }
        }
        if (connection == ConnectionPresentation.OFFLINE || connection == ConnectionPresentation.VPN_BLOCKED) {
            OfflineConnectionScreen(
                onRetry = {
                    connectionRetrying.value = true
                    manualRetries.tryEmit(Unit)
                },
                vpnBlocked = connection == ConnectionPresentation.VPN_BLOCKED,
                retrying = connectionRetrying.value,
            )
        }
        // The mandatory notice covers every screen until the update is installed or dismissed.
        val manifest = mandatoryUpdate.value
        if (manifest != null) {
            MandatoryUpdateNotice(
                visible = mandatoryNoticeVisible.value,
                manifest = manifest,
                state = updateState.value,
                onDismiss = { mandatoryNoticeVisible.value = false },
                onAction = handleUpdateAction,
            )
        }
        // A download the storage gate refused: set the folder in Downloads or, short of space, play online.
        DownloadStorageGate.problem.collectAsState().value?.let { problem ->
            DownloadStorageDialog(problem, DownloadStorageGate::dismiss, { DownloadStorageGate.dismiss(); navController.navigate(AppRoute.Downloads.route) }) {
                DownloadStorageGate.dismiss()
                DownloadStorageGate.onlineContentId.takeIf(String::isNotEmpty)?.let {
                    navigateProtected(ProtectedFeature.ONLINE_PLAYBACK, AppRoute.Player.create(it, downloadTitleId = DownloadStorageGate.onlineTitleId))
                }
            }
        }
        // An optional release is announced until "later" hides it for the coordinator's period, above the
        // shell's bottom bar (74dp, lifted 3dp) and not over the update screen it opens.
        val optionalNotice = remember(updateState.value) { mutableStateOf(updateViewModel.shouldShowOptionalNotice()) }
        val barHeight = if (showShell && navLayout == CinematicNavigationLayout.BOTTOM) 77.dp else 0.dp
        if (optionalNotice.value && currentRoute != AppRoute.AppUpdate.route) Box(Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = barHeight)) {
            OptionalUpdateBanner({ navController.navigateSingleTop(AppRoute.AppUpdate.route) }) { updateViewModel.dismissOptionalNotice(); optionalNotice.value = false }
        }
    }
    }
}

/**
 * The shell's top bar: the animated chrome of ShellChromeContent over the current route.
 */
internal fun StreamingNavHostScaffoldTopBar(
    isImmersiveRoute: Boolean,
    hasPlaylistListHeader: Boolean,
    currentRoute: String,
    animateShell: Boolean,
    chromeDuration: Int,
    navController: NavHostController,
    eventRetryScope: CoroutineScope,
    categoryDrawerState: DrawerState,
    mainState: State<StreamingUiState>,
    headerProfileState: State<ProfileUiState>,
): @Composable () -> Unit = {
    ShellChromeContent(
        isImmersiveRoute,
        hasPlaylistListHeader,
        currentRoute,
        animateShell,
        chromeDuration,
        navController,
        eventRetryScope,
        categoryDrawerState,
        mainState,
        headerProfileState,
    )()
}

/**
 * The category drawer the top bar opens: one row per category; choosing one closes the drawer,
 * filters the catalogue by it and shows the result on the search tab.
 */
@Composable
private fun CategoryDrawer(
    drawerState: DrawerState,
    mainState: State<StreamingUiState>,
    viewModel: MainViewModel,
    navController: NavHostController,
    scope: CoroutineScope,
    content: @Composable () -> Unit,
) {
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen,
        drawerContent = {
            ModalDrawerSheet {
                Text("دسته‌بندی‌ها", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
                LazyColumn {
                    items(mainState.value.categories, key = { it.id }) { category ->
                        Text(
                            category.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    scope.launch { drawerState.close() }
                                    viewModel.openCategory(category.id)
                                    navController.navigateSingleTop(AppRoute.Search.route)
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                        )
                    }
                }
            }
        },
        content = content,
    )
}

/** The route an entry was opened with: its pattern with each argument's value in place. */
@Suppress("DEPRECATION")
private fun concreteRoute(entry: NavBackStackEntry?): String? {
    val pattern = entry?.destination?.route ?: return null
    val args = entry.arguments ?: return pattern
    return Regex("\\{([^}]+)\\}").replace(pattern) { match -> args.get(match.groupValues[1])?.let { Uri.encode(it.toString()) } ?: "" }
}

/** The manifest an update state carries, while one is offered, downloading or being installed. */
private fun currentManifest(update: UpdateState): UpdateManifest? = when (update) {
    is UpdateState.UpdateAvailable -> update.manifest
    is UpdateState.Downloading -> update.manifest
    is UpdateState.Verifying -> update.manifest
    is UpdateState.ReadyToInstall -> update.manifest
    is UpdateState.InstallPermissionRequired -> update.manifest
    is UpdateState.LaunchingInstaller -> update.manifest
    is UpdateState.Failed -> update.manifest
    else -> null
}
