/*
 * Shows the chat hub behind a sign-in gate, building its three view models from the passed
 * repositories and feeding ChatHubScreen the shared signals, the requested social section and
 * public-watch state. Every hub action becomes a navigation on the NavHostController; the
 * paired-watch action first joins the session through the controller, then opens the direct chat.
 * The integer signals and revision are read by value on each recomposition, and the requested
 * section is one-shot: the screen clears it through its consumed callback.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.social.DiscoverySection
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.ChatHubScreen
import com.example.streamingapp.presentation.chat.ChatsViewModel
import com.example.streamingapp.presentation.chat.FriendRequestsViewModel
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.player.PublicWatchControllerState
import com.example.streamingapp.presentation.player.PublicWatchSessionController
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

/**
 * Chat hub route content, shown only to signed-in users.
 */
@Composable
internal fun ChatRouteContent(
    navController: NavHostController,
    mainState: State<StreamingUiState>,
    requestedSocialSection: MutableState<DiscoverySection?>,
    publicWatchController: PublicWatchSessionController,
    editorialRepository: EditorialRepository,
    personalizationReady: Boolean,
    chatRepo: ChatRepository,
    peopleDiscoveryRepo: PeopleDiscoveryRepository,
    discoveryRepo: RemoteDiscoveryRepository,
    recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
    connectionRecoveryRevision: MutableIntState,
    chatHubResetSignal: MutableIntState,
    socialChatEntrySignal: MutableIntState,
    publicWatchState: State<PublicWatchControllerState>
) {
            // isLoggedIn is read from mainState.value during composition, so a change in sign-in
            // status recomposes this gate with the new value.
            AuthenticationRequired(
                isLoggedIn = mainState.value.isLoggedIn,
                feature = ProtectedFeature.CHAT,
                navController = navController
            ) {
                // viewModel() calls this factory only when the current ViewModelStoreOwner holds
                // no ChatsViewModel yet; later recompositions get the stored instance back, so a
                // different chatRepo passed in afterwards is not picked up.
                val chatsVm: ChatsViewModel = viewModel(
                    factory = object : ViewModelProvider.Factory {
                        // The factory ignores modelClass and always builds a ChatsViewModel; the
                        // cast to T holds because viewModel infers T from the declared type of
                        // chatsVm.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            ChatsViewModel(chatRepo) as T
                    }
                )
                // The same caching applies here: the two repositories and the refresh coordinator
                // are captured only when the instance is first created under this owner.
                val peopleVm: PeopleDiscoveryViewModel = viewModel(
                    factory = object : ViewModelProvider.Factory {
                        // As above, the cast relies on T being inferred as
                        // PeopleDiscoveryViewModel from the declared type of peopleVm.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            PeopleDiscoveryViewModel(
                                peopleDiscoveryRepo,
                                discoveryRepo,
                                recommendationRefreshCoordinator
                            ) as T
                    }
                )
                // Friend requests get their own view model, separate from People Discovery.
                val requestsVm: FriendRequestsViewModel = viewModel(
                    factory = object : ViewModelProvider.Factory {
                        // This view model shares chatRepo and peopleDiscoveryRepo with the other
                        // two, but the default key is derived from the class, so each of the three
                        // types still gets its own stored instance.
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            FriendRequestsViewModel(chatRepo, peopleDiscoveryRepo) as T
                    }
                )
                // Delegation makes every publicState access read publicWatchState.value, so any
                // change to the watch state recomposes the hub with fresh values.
                val publicState by publicWatchState
                // hasPublicWatchSession needs both an active session and isHost, so a guest in a
                // running session gets false. The pending count is the size of pendingRequests.
                // The integer signals go in as plain values, so each new number reaches the screen
                // as a changed parameter. onSocialSectionConsumed resets the section to null, so
                // the same request is not applied twice. Paired watch joins before navigating, and
                // the chat it opens uses destination.directChatPublicUid.
                ChatHubScreen(
                    viewModel = chatsVm,
                    peopleDiscoveryViewModel = peopleVm,
                    resetToPeopleSignal = chatHubResetSignal.intValue,
                    requestedSection = requestedSocialSection.value,
                    onSectionRequestConsumed = { requestedSocialSection.value = null },
                    onOpenChat = { chatId ->
                        navController.navigate(AppRoute.ChatConversation.create(chatId))
                    },
                    onOpenFriendRequests = {
                        navController.navigate(AppRoute.FriendRequests.route)
                    },
                    onOpenUserSearch = { navController.navigate(AppRoute.UserSearch.route) },
                    onOpenPrivacySettings = { navController.navigate(AppRoute.ChatPrivacy.route) },
                    onOpenPairedWatch = { destination ->
                        publicWatchController.joinPairedWatch(destination)
                        navController.navigate(
                            AppRoute.ChatConversation.create(destination.directChatPublicUid)
                        )
                    },
                    onOpenCollection = { uid ->
                        navController.navigate(AppRoute.Collection.create(uid))
                    },
                    onOpenTitle = { mediaKey ->
                        navController.navigate(AppRoute.RichDetails.create(mediaKey))
                    },
                    onOpenReview = { reviewId ->
                        navController.navigate(AppRoute.SocialReview.create(reviewId))
                    },
                    onOpenUserProfile = { uid ->
                        navController.navigate(AppRoute.CinematicProfile.create(uid))
                    },
                    friendRequestsViewModel = requestsVm,
                    openChatsSignal = socialChatEntrySignal.intValue,
                    editorialRepository = editorialRepository,
                    refreshSignal = connectionRecoveryRevision.intValue
                )
            }
}
