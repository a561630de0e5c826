/*
 * Renders one chat conversation route. It reads the chatUid argument from the back stack entry,
 * gets a ViewModel scoped to that uid, and hands it to ChatConversationScreen along with
 * navigation callbacks. The repositories and context are used only when the factory builds a new
 * ViewModel. Two shared MutableIntState counters link this screen to others:
 * connectionRecoveryRevision is read to drive refreshes, and socialChatEntrySignal is incremented
 * whenever the user leaves toward the chat list. Callbacks are wrapped in remember so they keep
 * the same identity across recompositions unless their captured keys change.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.chat.ChatPendingDeliveryStore
import com.example.streamingapp.data.chat.EncryptedChatPendingDeliveryStore
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.ChatConversationScreen
import com.example.streamingapp.presentation.chat.ChatConversationViewModel
import com.example.streamingapp.presentation.player.PublicWatchSessionController

internal class ChatConversationDestination(
    private val publicWatchController: PublicWatchSessionController,
    private val socialChatEntrySignal: MutableIntState,
    private val navController: NavHostController,
    private val chatRepo: ChatRepository,
    private val movieRepo: MovieRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val context: Context,
    private val connectionRecoveryRevision: MutableIntState
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // If the route has no chatUid argument, nothing is composed for this destination.
        val chatUid = backStackEntry.arguments?.getString("chatUid") ?: return
        // The key gives each conversation its own ViewModel in the owner's store, so chatUid "abc"
        // maps to "chat_abc" and opening another chat never reuses it. The factory runs only when
        // no ViewModel exists yet for that key.
        val chatVm: ChatConversationViewModel = viewModel(
            key = "chat_$chatUid",
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // A new encrypted pending-delivery store is built for every ViewModel that the
                    // factory creates.
                    val pendingDeliveryStore: ChatPendingDeliveryStore = EncryptedChatPendingDeliveryStore(
                        context = context
                    )
                    return ChatConversationViewModel(
                        chatPublicUid = chatUid,
                        repository = chatRepo,
                        movieRepository = movieRepo,
                        peopleRepository = peopleDiscoveryRepo,
                        pendingStore = pendingDeliveryStore
                    ) as T
                }
            }
        )
        // Reading intValue here makes this composable observe the revision counter. The refresh
        // lambda is remembered per ViewModel instance.
        RefreshOnConnectionRecovery(
            connectionRecoveryRevision.intValue,
            remember(chatVm) {
                { chatVm.refresh() }
            }
        )
        ChatConversationScreen(
            viewModel = chatVm,
            controller = publicWatchController,
            onBack = remember(socialChatEntrySignal, navController, backStackEntry) {
                {
                    // The shared counter is bumped before any navigation happens, so observers see
                    // the change even when the back stack already holds Chats.
                    socialChatEntrySignal.intValue += 1
                    // With inclusive = false, a Chats entry already on the stack stays and becomes
                    // the top. The call returns false when no such entry exists.
                    if (!navController.popBackStack(
                            route = AppRoute.Chats.route,
                            inclusive = false
                        )
                    ) {
                        // Fallback when Chats is not on the stack: this conversation entry is
                        // removed and a single Chats entry is opened in its place.
                        navController.navigate(AppRoute.Chats.route) {
                            popUpTo(backStackEntry.destination.id) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            },
            onOpenMemberSelection = remember(navController) {
                { targetChatUid: String ->
                    navController.navigate(AppRoute.ChatConversation.create(targetChatUid))
                }
            },
            onOpenPeerProfile = remember(navController) {
                { targetUserUid: String ->
                    navController.navigate(AppRoute.CinematicProfile.create(targetUserUid))
                }
            },
            onOpenSharedMedia = remember(navController) {
                { targetChatUid: String ->
                    navController.navigate(AppRoute.Collection.create(targetChatUid))
                }
            },
            onOpenReplyMessage = remember(navController) {
                { targetChatUid: String ->
                    navController.navigate(AppRoute.SocialReview.create(targetChatUid))
                }
            },
            onOpenGroupManagement = remember(socialChatEntrySignal, navController, backStackEntry) {
                {
                    // Follows the same steps as onBack, so both exits leave the user on a single
                    // Chats entry.
                    socialChatEntrySignal.intValue += 1
                    if (!navController.popBackStack(
                            route = AppRoute.Chats.route,
                            inclusive = false
                        )
                    ) {
                        navController.navigate(AppRoute.Chats.route) {
                            popUpTo(backStackEntry.destination.id) { inclusive = true }
                            launchSingleTop = true
                        }
                    }
                }
            }
        )
    }
}
