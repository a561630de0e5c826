/*
 * Builds the streaming app's main Material 3 Scaffold from a single object that can be passed
 * wherever a composable lambda with no arguments is expected. The constructor takes every value
 * the screen needs: route flags, navigation, coroutine scopes, state holders, repositories, view
 * models and callbacks. Calling the object splits those values between a top-bar builder and a
 * content builder. Several values go to both builders: the nav controller, the current route, the
 * playlist-header flag, the event-retry scope, the category drawer state, the main UI state and
 * the header profile state. As a result, the header and the body act on the same drawer,
 * navigation stack and state holders rather than on copies.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context

import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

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
import com.example.streamingapp.presentation.screens.MainViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.presentation.update.UpdateUiAction
import com.example.streamingapp.presentation.update.UpdateViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

import kotlinx.coroutines.CoroutineScope

// Holds the large capture state for this lambda, while delegating UI sections.
internal class StreamingNavHostScaffoldBody(
    private val isImmersiveRoute: Boolean,
    private val hasPlaylistListHeader: Boolean,
    private val currentRoute: String,
    private val animateShell: Boolean,
    private val chromeDuration: Int,
    private val navController: NavHostController,
    private val eventRetryScope: CoroutineScope,
    private val categoryDrawerState: DrawerState,
    private val mainState: State<StreamingUiState>,
    private val headerProfileState: State<ProfileUiState>,
    private val identityProtectedRoute: Boolean,
    private val navigationInsets: StreamingNavHostNavigationInsets,
    private val mainTabMotion: State<MainTabMotion>,
    private val viewModel: MainViewModel,
    private val profileViewModel: ProfileViewModel,
    private val editorialRepository: EditorialRepository,
    private val internetAvailable: Boolean,
    private val learningModeEnabled: Boolean,
    private val homeViewModel: HomeViewModel,
    private val recommendationContextStore: RecommendationContextStore,
    private val navigateProtected: (ProtectedFeature, String) -> Unit,
    private val requestedSocialSection: MutableState<DiscoverySection?>,
    private val requestedDiscoveryTab: MutableState<DiscoveryContentTab?>,
    private val personalizationReady: Boolean,
    private val recommendationIdentityKey: String,
    private val recommendationRepo: RemoteRecommendationRepository,
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    private val context: Context,
    private val discoveryViewModel: DiscoveryViewModel,
    private val trendAnalyticsRepo: RemoteTrendAnalyticsRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val chatAccess: MutableState<ChatAccessPolicy>,
    private val openEditorialPlaylistPlayback: (EditorialContent) -> Unit,
    private val chatRepo: ChatRepository,
    private val chatHubResetSignal: MutableIntState,
    private val socialChatEntrySignal: MutableIntState,
    private val publicWatchState: State<PublicWatchControllerState>,
    private val publicWatchController: PublicWatchSessionController,
    private val updateViewModel: UpdateViewModel,
    private val authStore: AuthStore,
    private val updateState: State<UpdateState>,
    private val learningProgressViewModel: LearningProgressViewModel,
    private val openHistoryPlayback: (WatchHistoryItem) -> Unit,
    private val handleUpdateAction: (UpdateUiAction) -> Unit,
    private val socialSetupOrigin: MutableState<Boolean>,
    private val socialIdentityAccess: SocialIdentityAccess,
    private val subscriptionRepo: NetworkSubscriptionRepository,
    private val webCheckout: WebCheckoutRepository,
    private val paidRevision: MutableIntState,
    private val recentPaymentOrder: State<String?>,
    private val resultOrder: MutableState<String?>,
    private val paymentConfig: State<PaymentConfiguration?>,
    private val paymentPlan: MutableState<String?>,
    private val paymentBusy: MutableState<Boolean>,
    private val paymentToken: String?,
    private val cardPaymentApi: CardPaymentApi,
    private val broadcastViewModel: BroadcastInboxViewModel,
    private val supportViewModel: SupportViewModel,
    private val mandatoryUpdate: State<UpdateManifest?>,
    private val networkAccess: State<AndroidNetworkAccessPolicy>,
    private val streamDownloadPreferenceStore: StreamDownloadPreferenceStore,
    private val chatPickerViewModel: ChatMoviePickerViewModel,
    private val learningRepo: NetworkLearningRepository,
    private val socialPlaybackScope: CoroutineScope,
    private val detailConsentRepo: DetailEngagementConsentRepository,
    private val downloadMovie: (String, String) -> Unit,
    private val approvedSocialChatRoute: MutableState<String?>,
    private val discoveryAvailable: Boolean,
    private val protectedDestination: MutableState<String?>,
    private val discoveryConfig: DiscoveryFeatureConfig,
    private val connectionRecoveryRevision: MutableIntState,
    private val connected: MutableState<Boolean>,
    private val mandatoryNoticeVisible: MutableState<Boolean>,
    private val browserWatchBanner: @Composable (Movie) -> Unit
) : @Composable () -> Unit {
    // Runs in composition each time the object is called as a lambda. Each call builds fresh
    // top-bar and content values from the fields, so the fields themselves never change after
    // construction. The State and MutableState fields are handed on as holders, and none of their
    // values is read here. Any reads, and so any recomposition triggered by a state change, happen
    // inside the builders that receive them. Because the holders are mutable, writes made in the
    // content (for example to the payment or social-chat state) are seen by any other reader of
    // the same holder.
    @Composable
    override fun invoke() {
        // Scaffold expects a composable for topBar and a composable that takes PaddingValues for
        // content. The two builder calls must therefore produce values of those types. Scaffold
        // measures the top bar and passes the resulting inner padding to the content. That is why
        // immersive routes can change the layout through the flag given to the top bar alone.
        // Every argument is positional, so the order must match the builders' parameter lists
        // exactly. Many neighbouring arguments share a type and would still compile if swapped by
        // mistake: several Booleans, chatHubResetSignal and socialChatEntrySignal as
        // MutableIntState, and resultOrder, paymentPlan, approvedSocialChatRoute and
        // protectedDestination as MutableState of String?. The container colour is read from the
        // current MaterialTheme, so it follows whatever theme wraps this call.
        Scaffold(
            topBar = StreamingNavHostScaffoldTopBar(
                isImmersiveRoute,
                hasPlaylistListHeader,
                currentRoute,
                animateShell,
                chromeDuration,
                navController,
                eventRetryScope,
                categoryDrawerState,
                mainState,
                headerProfileState
            ),
            containerColor = MaterialTheme.colorScheme.background,
            content = StreamingNavHostScaffoldContent(
                currentRoute,
                identityProtectedRoute,
                navController,
                hasPlaylistListHeader,
                navigationInsets,
                mainTabMotion,
                mainState,
                viewModel,
                profileViewModel,
                editorialRepository,
                internetAvailable,
                learningModeEnabled,
                homeViewModel,
                recommendationContextStore,
                navigateProtected,
                requestedSocialSection,
                requestedDiscoveryTab,
                personalizationReady,
                recommendationIdentityKey,
                recommendationRepo,
                movieRepo,
                eventRepo,
                recommendationRefreshCoordinator,
                context,
                discoveryViewModel,
                trendAnalyticsRepo,
                peopleDiscoveryRepo,
                discoveryRepo,
                headerProfileState,
                chatAccess,
                eventRetryScope,
                categoryDrawerState,
                openEditorialPlaylistPlayback,
                chatRepo,
                chatHubResetSignal,
                socialChatEntrySignal,
                publicWatchState,
                publicWatchController,
                updateViewModel,
                authStore,
                updateState,
                learningProgressViewModel,
                openHistoryPlayback,
                handleUpdateAction,
                socialSetupOrigin,
                socialIdentityAccess,
                subscriptionRepo,
                webCheckout,
                paidRevision,
                recentPaymentOrder,
                resultOrder,
                paymentConfig,
                paymentPlan,
                paymentBusy,
                paymentToken,
                cardPaymentApi,
                broadcastViewModel,
                supportViewModel,
                mandatoryUpdate,
                networkAccess,
                streamDownloadPreferenceStore,
                chatPickerViewModel,
                learningRepo,
                socialPlaybackScope,
                detailConsentRepo,
                downloadMovie,
                approvedSocialChatRoute,
                discoveryAvailable,
                protectedDestination,
                discoveryConfig,
                connectionRecoveryRevision,
                connected,
                mandatoryNoticeVisible,
                browserWatchBanner
            )
        )
    }
}
