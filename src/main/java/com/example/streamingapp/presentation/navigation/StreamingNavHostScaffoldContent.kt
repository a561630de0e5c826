/*
 * The body StreamingNavHostScaffoldBody hands to its Scaffold: the NavHost over AppRoute (each
 * route drawing its destination class with the values the body holds) and, on the main tabs, the
 * floating bottom navigation or the side rail over it.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.example.streamingapp.presentation.editorial.EditorialSocialGrid
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.media.StreamDownloadPreferenceStore
import com.example.streamingapp.data.payment.PaymentConfiguration
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.data.recommendation.RemoteTrendAnalyticsRepository
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.repository.NetworkLearningRepository
import com.example.streamingapp.data.repository.NetworkSubscriptionRepository
import com.example.streamingapp.data.update.AndroidNetworkAccessPolicy
import com.example.streamingapp.domain.discovery.DiscoveryFeatureConfig
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.auth.RegisterScreen
import com.example.streamingapp.presentation.chat.ChatMoviePickerViewModel
import com.example.streamingapp.presentation.discovery.DiscoveryContentTab
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.profile.BroadcastInboxViewModel
import com.example.streamingapp.presentation.profile.LearningProgressViewModel
import com.example.streamingapp.presentation.profile.ProfileUiState
import com.example.streamingapp.presentation.profile.ProfileViewModel
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.profile.SupportViewModel
import com.example.streamingapp.presentation.screens.BottomNavDefaults
import com.example.streamingapp.presentation.screens.CinematicNavigationLayout
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.update.UpdateUiAction
import com.example.streamingapp.presentation.update.UpdateViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.streamingapp.presentation.chat.ChatsViewModel

/** Whether the shell's navigation shows over the current route, and as a bottom bar or a side rail. */
internal data class StreamingNavHostNavigationInsets(
    val showNavigation: Boolean,
    val layout: CinematicNavigationLayout,
)

@Suppress("UNUSED_PARAMETER")
internal fun StreamingNavHostScaffoldContent(
    currentRoute: String,
    identityProtectedRoute: Boolean,
    navController: NavHostController,
    hasPlaylistListHeader: Boolean,
    navigationInsets: StreamingNavHostNavigationInsets,
    mainTabMotion: State<MainTabMotion>,
    mainState: State<StreamingUiState>,
    viewModel: MainViewModel,
    profileViewModel: ProfileViewModel,
    editorialRepository: EditorialRepository,
    internetAvailable: Boolean,
    learningModeEnabled: Boolean,
    homeViewModel: HomeViewModel,
    recommendationContextStore: RecommendationContextStore,
    navigateProtected: (ProtectedFeature, String) -> Unit,
    requestedSocialSection: MutableState<DiscoverySection?>,
    requestedDiscoveryTab: MutableState<DiscoveryContentTab?>,
    personalizationReady: Boolean,
    recommendationIdentityKey: String,
    recommendationRepo: RemoteRecommendationRepository,
    movieRepo: MovieRepository,
    eventRepo: DurableUserEventRepository,
    recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    context: Context,
    discoveryViewModel: DiscoveryViewModel,
    trendAnalyticsRepo: RemoteTrendAnalyticsRepository,
    peopleDiscoveryRepo: PeopleDiscoveryRepository,
    discoveryRepo: RemoteDiscoveryRepository,
    headerProfileState: State<ProfileUiState>,
    chatAccess: MutableState<ChatAccessPolicy>,
    eventRetryScope: CoroutineScope,
    categoryDrawerState: DrawerState,
    openEditorialPlaylistPlayback: (EditorialContent) -> Unit,
    chatRepo: ChatRepository,
    chatHubResetSignal: MutableIntState,
    socialChatEntrySignal: MutableIntState,
    publicWatchState: State<PublicWatchControllerState>,
    publicWatchController: PublicWatchSessionController,
    updateViewModel: UpdateViewModel,
    authStore: AuthStore,
    updateState: State<UpdateState>,
    learningProgressViewModel: LearningProgressViewModel,
    openHistoryPlayback: (WatchHistoryItem) -> Unit,
    handleUpdateAction: (UpdateUiAction) -> Unit,
    socialSetupOrigin: MutableState<Boolean>,
    socialIdentityAccess: SocialIdentityAccess,
    subscriptionRepo: NetworkSubscriptionRepository,
    webCheckout: WebCheckoutRepository,
    paidRevision: MutableIntState,
    recentPaymentOrder: State<String?>,
    resultOrder: MutableState<String?>,
    paymentConfig: State<PaymentConfiguration?>,
    paymentPlan: MutableState<String?>,
    paymentBusy: MutableState<Boolean>,
    paymentToken: String?,
    cardPaymentApi: CardPaymentApi,
    broadcastViewModel: BroadcastInboxViewModel,
    supportViewModel: SupportViewModel,
    mandatoryUpdate: State<UpdateManifest?>,
    networkAccess: State<AndroidNetworkAccessPolicy>,
    streamDownloadPreferenceStore: StreamDownloadPreferenceStore,
    chatPickerViewModel: ChatMoviePickerViewModel,
    learningRepo: NetworkLearningRepository,
    socialPlaybackScope: CoroutineScope,
    detailConsentRepo: DetailEngagementConsentRepository,
    downloadMovie: (String, String) -> Unit,
    approvedSocialChatRoute: MutableState<String?>,
    discoveryAvailable: Boolean,
    protectedDestination: MutableState<String?>,
    discoveryConfig: DiscoveryFeatureConfig,
    connectionRecoveryRevision: MutableIntState,
    connected: MutableState<Boolean>,
    mandatoryNoticeVisible: MutableState<Boolean>,
    browserWatchBanner: @Composable (Movie) -> Unit,
): @Composable (PaddingValues) -> Unit = { padding ->
    Box(Modifier.fillMaxSize()) {
        NavHost(
            navController = navController,
            startDestination = AppRoute.Splash.route,
            modifier = Modifier.padding(padding),
            enterTransition = { mainTabMotion.value.enter(initialState.destination.route, targetState.destination.route) },
            exitTransition = { mainTabMotion.value.exit(initialState.destination.route, targetState.destination.route) },
            popEnterTransition = { mainTabMotion.value.enter(initialState.destination.route, targetState.destination.route, isBack = true) },
            popExitTransition = { mainTabMotion.value.exit(initialState.destination.route, targetState.destination.route, isBack = true) },
        ) {
            composable(AppRoute.Splash.route) { SplashRouteContent(navController, mainState) }
            composable(AppRoute.Home.route) {
                HomeRouteContent(
                    editorialRepository, internetAvailable, discoveryAvailable, navController, learningModeEnabled, viewModel, homeViewModel,
                    recommendationContextStore, navigateProtected, discoveryConfig, requestedSocialSection, requestedDiscoveryTab,
                    personalizationReady, connectionRecoveryRevision, connected, mainState,
                )(this, it)
            }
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
                    navController, mainState, movieRepo, eventRepo, recommendationRefreshCoordinator,
                )
            }
            composable(AppRoute.TrendExplorer.route) { TrendExplorerRoute(navController, trendAnalyticsRepo)(this, it) }
            composable(AppRoute.Chats.route) {
                ChatRouteContent(
                    navController, mainState, requestedSocialSection, publicWatchController, editorialRepository, personalizationReady, chatRepo,
                    peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator, connectionRecoveryRevision, chatHubResetSignal, socialChatEntrySignal, publicWatchState,
                )
            }
            composable(AppRoute.ChatConversation.route) {
                ChatConversationDestination(publicWatchController, socialChatEntrySignal, navController, chatRepo, movieRepo, peopleDiscoveryRepo, context, connectionRecoveryRevision)(this, it)
            }
            composable(AppRoute.FriendRequests.route) {
                StreamingNavHostComposable32(navController, chatRepo, peopleDiscoveryRepo)
            }
            composable(AppRoute.UserSearch.route) {
                StreamingNavHostComposable33(navController, chatRepo)
            }
            composable(AppRoute.ChatPrivacy.route) {
                StreamingNavHostComposable34(navController, chatRepo, peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator)
            }
            composable(AppRoute.SocialProfile.route) {
                SocialProfileSettingsRoute(socialSetupOrigin, navController, socialIdentityAccess, socialChatEntrySignal, peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator)(this, it)
            }
            composable(AppRoute.WatchHistory.route) { with(WatchHistoryRoute(navController, movieRepo)) { Content(it) } }
            composable(AppRoute.Person.route) { PersonDestination(navController, movieRepo)(this, it) }
            composable(AppRoute.SmartPlaylists.route) { SmartPlaylistsRoute(navController, recommendationRepo, eventRepo, it) }
            composable(AppRoute.MoviePicker.route) { MoviePickerRoute(navController, navigateProtected, recommendationRepo, eventRepo, it) }
            composable(AppRoute.BroadcastInbox.route) { with(BroadcastInboxRoute(broadcastViewModel, navController)) { Content(it) } }
            composable(AppRoute.BroadcastDetail.route) { with(BroadcastDetailRoute(broadcastViewModel, navController)) { Content(it) } }
            composable(AppRoute.LearningProgress.route) { with(LearningProgressRoute(learningProgressViewModel, navController)) { Content(it) } }
            composable(AppRoute.ClipReplay.route, arguments = clipArguments) { ClipReplayEntryContent(it, eventRepo, navController) }
            composable(AppRoute.SupportTicketDetail.route) { TicketDetailContent(supportViewModel, cardPaymentApi, navController)(this, it) }
            composable(AppRoute.PaymentTicket.route) { StreamingNavHostPaymentTicketDestination(cardPaymentApi, navController)(this, it) }
            composable(AppRoute.SocialReview.route) { SocialReviewRoute(navController, peopleDiscoveryRepo)(this, it) }
            composable(AppRoute.CinematicProfile.route) {
                CinematicProfileRoute(navController, peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator)(this, it)
            }
            composable(AppRoute.Player.route, arguments = playerArguments) {
                PlayerEntryContent(
                    navController, mandatoryUpdate, mandatoryNoticeVisible, mainState, viewModel, publicWatchController, learningRepo,
                    movieRepo, networkAccess, context, recommendationContextStore, eventRepo, socialPlaybackScope, peopleDiscoveryRepo, authStore,
                )(this, it)
            }
            composable(AppRoute.Dictionary.route) {
                DictionaryEntry(mandatoryUpdate, networkAccess, context, navController, learningRepo, eventRepo, mandatoryNoticeVisible)(this, it)
            }
            composable(AppRoute.LearningReview.route) { LearningReviewEntry(navController, learningRepo, eventRepo)(this, it) }
            composable(AppRoute.Downloads.route) {
                DownloadRouteContent(
                    navController, mainState, authStore, movieRepo, navigateProtected, mandatoryUpdate, networkAccess, context, chatAccess, mandatoryNoticeVisible,
                )(this, it)
            }
            composable(AppRoute.MovieComments.route) { CommentsDestination(navController, movieRepo, eventRepo, peopleDiscoveryRepo, detailConsentRepo)(this, it) }
            composable(AppRoute.SmartPlaylistDetail.route) { SmartPlaylistDetailEntry(navController, navigateProtected, recommendationRepo, eventRepo)(this, it) }
            composable(AppRoute.Discovery.route) {
                DiscoveryRouteContent(
                    editorialRepository, internetAvailable, navController, discoveryViewModel, eventRetryScope, categoryDrawerState, viewModel, chatAccess,
                    requestedDiscoveryTab, peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator, connectionRecoveryRevision, connected,
                    headerProfileState, mainState,
                ).invoke(this, it)
            }
            composable(AppRoute.DiscoveryCandidates.route) {
                DiscoveryCatalogNavContent(it, recommendationIdentityKey, discoveryViewModel, recommendationContextStore, navController, recommendationRepo)
            }
            composable(AppRoute.Collection.route) {
                CollectionRouteContent(editorialRepository, navController, navigateProtected, peopleDiscoveryRepo, movieRepo)(this, it)
            }
            composable(AppRoute.RichDetails.route) {
                with(
                    StreamingNavHostRichDetailsContent(
                        editorialRepository, recommendationIdentityKey, recommendationContextStore, discoveryConfig, discoveryViewModel,
                        navigateProtected, mandatoryUpdate, networkAccess, context, mainState, navController, chatAccess, downloadMovie, authStore,
                        streamDownloadPreferenceStore, eventRetryScope, movieRepo, chatPickerViewModel, peopleDiscoveryRepo, eventRepo,
                        browserWatchBanner, recommendationRefreshCoordinator, detailConsentRepo, recommendationRepo, mandatoryNoticeVisible,
                    ),
                ) { this@composable.invoke(it) }
            }
            composable(AppRoute.Details.route, arguments = detailsArguments) {
                MovieDetailsEntryContent(
                    recommendationIdentityKey, discoveryViewModel, recommendationContextStore, peopleDiscoveryRepo, discoveryConfig, viewModel,
                    navigateProtected, streamDownloadPreferenceStore, navController, mandatoryUpdate, networkAccess, context, mainState, chatAccess,
                    authStore, chatPickerViewModel, eventRepo, editorialRepository, { movie -> if (movie != null) browserWatchBanner(movie) },
                    movieRepo, recommendationRefreshCoordinator, recommendationRepo, mandatoryNoticeVisible,
                )(this, it)
            }
            composable(AppRoute.EditorialDetail.route) { EditorialDetailDestination(editorialRepository, navController)(this, it) }
            composable(AppRoute.EditorialBrowse.route) { EditorialBrowseDestination(editorialRepository, navController, openEditorialPlaylistPlayback)(this, it) }
            composable(AppRoute.PlaylistCategory.route) { PlaylistCategoryDestination(editorialRepository, navController, openEditorialPlaylistPlayback)(this, it) }
            composable(AppRoute.Blog.route) { BlogDestination(navController)(this, it) }
            composable(AppRoute.EditorialShorts.route) { EditorialSocialStreamDestination(editorialRepository, navController, peopleDiscoveryRepo)(this, it) }
            composable(AppRoute.ProfileSavedPosts.route) {
                Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    EditorialSocialGrid(editorialRepository, { uid -> navController.navigate(AppRoute.EditorialShorts.create(uid)) }, saved = true)
                }
            }
            profileRoutes(viewModel, navController, mainState, updateState, navigateProtected, openHistoryPlayback, webCheckout, paidRevision, updateViewModel, publicWatchController)
        }
        val chatUnreadCount = remember { mutableIntStateOf(0) }
        // The Chats tab's badge: the unread count the hub's ChatsViewModel keeps for the signed-in member.
        if (mainState.value.isLoggedIn) {
            val chatsViewModel: ChatsViewModel = viewModel(key = "chats:$recommendationIdentityKey") { ChatsViewModel(chatRepo) }
            LaunchedEffect(chatsViewModel) { chatsViewModel.state.collect { chatUnreadCount.intValue = it.totalUnreadCount } }
        }
        AnimatedVisibility(
            navigationInsets.showNavigation,
            Modifier.align(if (navigationInsets.layout == CinematicNavigationLayout.RAIL) Alignment.CenterStart else Alignment.BottomCenter),
        ) {
            BottomNavigationContent(
                showFloatingNav = navigationInsets.showNavigation,
                chatHubResetSignal = chatHubResetSignal,
                mainState = mainState,
                navController = navController,
                mainTabs = BottomNavDefaults.items(learningModeEnabled, discoveryConfig.destinationEnabled, chatAccess.value.canUseSocial),
                navLayout = navigationInsets.layout,
                shellRoute = currentRoute,
                protectedDestination = protectedDestination,
                chatUnreadCount = chatUnreadCount,
                chatAccess = chatAccess,
            )
        }
    }
}

/** The player route's query arguments, typed as Player.create writes them. */
private val playerArguments = listOf(
    navArgument("startMs") { type = NavType.LongType; defaultValue = 0L },
    navArgument("endMs") { type = NavType.LongType; defaultValue = 0L },
    navArgument("mode") { type = NavType.StringType; defaultValue = "" },
    navArgument("playlistUid") { type = NavType.StringType; defaultValue = "" },
    navArgument("playlistSessionId") { type = NavType.StringType; defaultValue = "" },
    navArgument("saveWhilePlaying") { type = NavType.BoolType; defaultValue = false },
    navArgument("downloadTitleId") { type = NavType.StringType; defaultValue = "" },
    navArgument("sourceIndex") { type = NavType.IntType; defaultValue = -1 },
)

/** The details route's query arguments, empty when a link leaves them out. */
private val detailsArguments = listOf(
    navArgument("source") { type = NavType.StringType; defaultValue = "" },
    navArgument("recommendationId") { type = NavType.StringType; defaultValue = "" },
)

/** The clip replay route's query arguments, typed as ClipReplay.create writes them. */
private val clipArguments = listOf(
    navArgument("startMs") { type = NavType.LongType; defaultValue = 0L },
    navArgument("endMs") { type = NavType.LongType; defaultValue = 0L },
)
