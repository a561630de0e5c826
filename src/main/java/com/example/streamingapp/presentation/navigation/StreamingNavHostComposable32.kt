/*
 * Hosts the friend requests screen, obtaining its FriendRequestsViewModel through a factory over
 * the two repositories and popping the back stack when the screen asks to go back.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.FriendRequestsScreen
import com.example.streamingapp.presentation.chat.FriendRequestsViewModel

@Composable
fun StreamingNavHostComposable32(
    navController: NavHostController,
    chatRepo: ChatRepository,
    peopleDiscoveryRepo: PeopleDiscoveryRepository,
) {
    // viewModel() calls the factory only when the current store owner has no such ViewModel yet,
    // so rebuilding the factory on each recomposition creates no new instance.
    val factory = FriendRequestsViewModelFactory(chatRepo, peopleDiscoveryRepo)
    val viewModel: FriendRequestsViewModel = viewModel(factory = factory)
    // The trailing Unit discards popBackStack's Boolean so the lambda has type () -> Unit.
    val onBackToForum = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    FriendRequestsScreen(
        viewModel = viewModel,
        onBack = onBackToForum,
    )
}
