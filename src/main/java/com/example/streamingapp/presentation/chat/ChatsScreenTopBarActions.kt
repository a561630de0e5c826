/*
 * Places three text buttons, Requests, Search and Privacy, in that order within the given row
 * scope. Each button calls its matching callback directly.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ChatsScreenTopBarActions(
    private val onOpenFriendRequests: () -> Unit,
    private val onOpenUserSearch: () -> Unit,
    private val onOpenPrivacySettings: () -> Unit
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TextButton(onClick = onOpenFriendRequests, content = { Text("Requests") })
        TextButton(onClick = onOpenUserSearch, content = { Text("Search") })
        TextButton(onClick = onOpenPrivacySettings, content = { Text("Privacy") })
    }
}
