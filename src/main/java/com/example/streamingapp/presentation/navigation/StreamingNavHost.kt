/*
 * The app's root composable: one NavHost over AppRoute inside the shell (top bar, category
 * drawer, bottom navigation), starting at the splash. Signed-out users who reach a route that
 * needs an account are sent to login, and the route they wanted is kept for after sign-in. A
 * mandatory update shows its notice over everything, and a lost connection the offline screen. Each registered route draws its
 * destination class (the former lambdas of this function); the routes whose screens are not
 * built yet are left out until they are.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.streamingapp.data.remote.NetworkHealthMonitor
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.auth.RegisterScreen
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.screens.BottomNavDefaults
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.screens.cinematicNavigationLayout
import com.example.streamingapp.presentation.update.MandatoryUpdateNotice
import com.example.streamingapp.presentation.update.UpdateUiAction
import com.example.streamingapp.presentation.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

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
    val headerProfileState = remember { mutableStateOf(ProfileUiState()) }
    val chatAccess = remember { mutableStateOf(ChatAccessPolicy()) }
    val chatUnreadCount = remember { mutableIntStateOf(0) }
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
    val vpnBlocked = isAppVpnBlocked(networkState.value.vpnActive, publicVpnAllowed.value)
    val connection = rememberConnectionPresentation(connected.value, vpnBlocked)

    // Whole-app gate: a signed-out user on a route that needs an account goes to login.
    LaunchedEffect(currentRoute, mainState.value.isLoggedIn) {
        if (requiresWholeAppAuthentication(currentRoute, mainState.value.isLoggedIn)) {
            protectedDestination.value = protectedDestination.value ?: currentRoute
            navController.navigateSingleTop(AppRoute.Login.route)
        }
    }
    // A link the activity was opened with waits for the splash to finish and for sign-in.
    LaunchedEffect(pendingRoute.value, currentRoute, mainState.value.isLoggedIn) {
        val route = pendingRoute.value ?: return@LaunchedEffect
        if (currentRoute == null || currentRoute == AppRoute.Splash.route) return@LaunchedEffect
        if (mainState.value.isLoggedIn) {
            pendingRoute.value = null
            navController.navigateSingleTop(route)
        } else {
            protectedDestination.value = route
        }
    }

    val showShell = mainState.value.isLoggedIn && currentRoute in mainTabRoutes
    val mainTabs = remember { BottomNavDefaults.items() }
    val navLayout = cinematicNavigationLayout(LocalConfiguration.current.screenWidthDp, LocalConfiguration.current.screenHeightDp)
    Box(Modifier.fillMaxSize()) {
        CategoryDrawer(categoryDrawerState, mainState, viewModel, navController, eventRetryScope) {
            Scaffold(
                topBar = StreamingNavHostScaffoldTopBar(
                    isImmersiveRoute = !showShell,
                    hasPlaylistListHeader = false,
                    currentRoute = currentRoute.orEmpty(),
                    animateShell = true,
                    chromeDuration = 220,
                    navController = navController,
                    eventRetryScope = eventRetryScope,
                    categoryDrawerState = categoryDrawerState,
                    mainState = mainState,
                    headerProfileState = headerProfileState,
                ),
                bottomBar = {
                    AnimatedVisibility(visible = showShell) {
                        BottomNavigationContent(
                            showFloatingNav = showShell,
                            chatHubResetSignal = chatHubResetSignal,
                            mainState = mainState,
                            navController = navController,
                            mainTabs = mainTabs,
                            navLayout = navLayout,
                            shellRoute = currentRoute,
                            protectedDestination = protectedDestination,
                            chatUnreadCount = chatUnreadCount,
                            chatAccess = chatAccess,
                        )
                    }
                },
                containerColor = MaterialTheme.colorScheme.background,
            ) { padding ->
                StreamingNavGraph(viewModel, eventRepository, navController, mainState, protectedDestination, updateState, handleUpdateAction, padding)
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
        val update = updateState.value
        val manifest = when (update) {
            is UpdateState.UpdateAvailable -> update.manifest
            is UpdateState.Downloading -> update.manifest
            is UpdateState.Verifying -> update.manifest
            is UpdateState.ReadyToInstall -> update.manifest
            is UpdateState.InstallPermissionRequired -> update.manifest
            is UpdateState.LaunchingInstaller -> update.manifest
            is UpdateState.Failed -> update.manifest
            else -> null
        }
        if (manifest != null && manifest.mandatory) {
            MandatoryUpdateNotice(
                visible = mandatoryNoticeVisible.value,
                manifest = manifest,
                state = update,
                onDismiss = { mandatoryNoticeVisible.value = false },
                onAction = handleUpdateAction,
            )
        }
    }
}

/** The routes and the destination each one draws. */
@Composable
private fun StreamingNavGraph(
    viewModel: MainViewModel,
    eventRepository: DurableUserEventRepository,
    navController: NavHostController,
    mainState: State<StreamingUiState>,
    protectedDestination: MutableState<String?>,
    updateState: State<UpdateState>,
    handleUpdateAction: (UpdateUiAction) -> Unit,
    padding: PaddingValues,
) {
    // The repositories and view models the routes below are built with.
    val context = LocalContext.current.applicationContext
    val authStore = remember(context) { AuthStore(context) }
    val recommendationApi = remember(authStore) { NetworkModule.createPreparedRecommendationApi(tokenProvider = authStore::getToken) }
    val recommendationRepo = remember(recommendationApi) { RemoteRecommendationRepository(recommendationApi, authStore::identityKey) }
    val trendAnalyticsRepo = remember(recommendationApi) { RemoteTrendAnalyticsRepository(recommendationApi) }
    val cardPaymentApi = remember(authStore) { NetworkModule.createCardPaymentApi(authStore::getToken) }
    val broadcastViewModel: BroadcastInboxViewModel = viewModel {
        BroadcastInboxViewModel(NetworkBroadcastRepository(NetworkModule.createApi(tokenProvider = authStore::getToken), authStore::identityKey, authStore::getToken))
    }
    val learningProgressViewModel: LearningProgressViewModel = viewModel { LearningProgressViewModel(NetworkLearningRepository(authStore)) }
    val supportViewModel: SupportViewModel = viewModel { SupportViewModel(NetworkSupportRepository(authStore)) }
    val recommendationIdentityKey = authStore.identityKey()
    val recommendationRefreshCoordinator = remember(recommendationIdentityKey) {
        RecommendationRefreshCoordinator(recommendationIdentityKey) { recommendationRepo.getActiveGeneration() }
    }
    val homeViewModel: HomeViewModel = viewModel { HomeViewModel(recommendationRepo, eventRepository, recommendationRefreshCoordinator) }
    val recommendationContextStore = remember { RecommendationContextStore() }
    // Sign-in comes first for a protected feature; the other checks of navigateProtected
    // (StreamingNavHostGuards.kt) join with it.
    val navigateProtected: (ProtectedFeature, String) -> Unit = remember(navController, mainState) {
        { feature, route ->
            if (requiresAuthentication(mainState.value.isLoggedIn, feature)) {
                protectedDestination.value = route
                navController.navigateSingleTop(AppRoute.Login.route)
            } else {
                navController.navigate(route)
            }
        }
    }
    NavHost(
        navController = navController,
        startDestination = AppRoute.Splash.route,
        modifier = Modifier.padding(padding),
    ) {
        composable(AppRoute.Splash.route) { SplashRouteContent(navController, mainState) }
        composable(AppRoute.Login.route) { LoginDestination(viewModel, navController, protectedDestination)(this, it) }
        composable(AppRoute.Register.route) {
            RegisterScreen(
                viewModel = viewModel,
                onRegistered = { navController.navigateSingleTop(AppRoute.Home.route) },
                onVerificationRequired = { navController.navigate(AppRoute.RegistrationCode.route) },
                onBack = { navController.popBackStack() },
            )
        }
        composable(AppRoute.RegistrationCode.route) { RegistrationCodeDestination(viewModel, navController)(this, it) }
        composable(AppRoute.ForgotPassword.route) { ForgotPasswordRoute(viewModel, navController)(this, it) }
        composable(AppRoute.ResetPassword.route) { with(ResetPasswordRoute(viewModel, navController)) { Content(it) } }
        composable(AppRoute.ChangePassword.route) { ChangePasswordDestination(this, it, viewModel, navController) }
        composable(AppRoute.AppUpdate.route) { UpdateDestination(navController, handleUpdateAction, updateState)(this, it) }
        composable(AppRoute.Search.route) { SearchDestination(viewModel, navController)(this, it) }
        composable(AppRoute.HomeSectionCatalog.route) {
            HomeCatalogNavContent(
                it, recommendationIdentityKey, homeViewModel, recommendationRepo, context, recommendationContextStore,
                navController, mainState, viewModel.repository, eventRepository, recommendationRefreshCoordinator,
            )
        }
        composable(AppRoute.TrendExplorer.route) { TrendExplorerRoute(navController, trendAnalyticsRepo)(this, it) }
        composable(AppRoute.WatchHistory.route) { with(WatchHistoryRoute(navController, viewModel.repository)) { Content(it) } }
        composable(AppRoute.Person.route) { PersonDestination(navController, viewModel.repository)(this, it) }
        composable(AppRoute.SmartPlaylists.route) { SmartPlaylistsRoute(navController, recommendationRepo, eventRepository, it) }
        composable(AppRoute.MoviePicker.route) { MoviePickerRoute(navController, navigateProtected, recommendationRepo, eventRepository, it) }
        composable(AppRoute.BroadcastInbox.route) { with(BroadcastInboxRoute(broadcastViewModel, navController)) { Content(it) } }
        composable(AppRoute.BroadcastDetail.route) { with(BroadcastDetailRoute(broadcastViewModel, navController)) { Content(it) } }
        composable(AppRoute.LearningProgress.route) { with(LearningProgressRoute(learningProgressViewModel, navController)) { Content(it) } }
        composable(AppRoute.ClipReplay.route) { ClipReplayEntryContent(it, eventRepository, navController) }
        composable(AppRoute.SupportTicketDetail.route) { TicketDetailContent(supportViewModel, cardPaymentApi, navController)(this, it) }
        composable(AppRoute.PaymentTicket.route) { StreamingNavHostPaymentTicketDestination(cardPaymentApi, navController)(this, it) }
        profileRoutes(viewModel, navController, mainState, updateState)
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
