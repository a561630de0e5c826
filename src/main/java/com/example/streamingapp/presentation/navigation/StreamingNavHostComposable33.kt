/*
 * Hosts the user search screen with a UserSearchViewModel scoped to the current
 * ViewModelStoreOwner, and sends its back action to the navigation back stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.presentation.chat.UserSearchScreen
import com.example.streamingapp.presentation.chat.UserSearchViewModel

@Composable
fun StreamingNavHostComposable33(
    navController: NavHostController,
    chatRepo: ChatRepository,
) {
    val factory = UserSearchViewModelFactory(chatRepo)
    val viewModel: UserSearchViewModel = viewModel(factory = factory)
    // Remembered per navController; popping returns to the destination beneath this one, and Unit
    // fixes the lambda's return type.
    val onBackToForum = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    UserSearchScreen(
        viewModel = viewModel,
        onBack = onBackToForum,
    )
}
