/*
 * Builds the chats screen top app bar with the title Chats. It fills the actions slot by building
 * ChatsScreenTopBarActions from the three navigation callbacks and invoking it with the slot's
 * RowScope. The opt-in is required because Material 3 marks TopAppBar as experimental.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
private class ChatsScreenAppBar(
    private val onOpenFriendRequests: () -> Unit,
    private val onOpenUserSearch: () -> Unit,
    private val onOpenPrivacySettings: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text("Chats") },
            actions = {
                ChatsScreenTopBarActions(
                    onOpenFriendRequests, onOpenUserSearch,
                    onOpenPrivacySettings
                )(this)
            }
        )
    }
}
