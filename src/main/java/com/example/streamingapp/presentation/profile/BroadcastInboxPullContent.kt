/*
 * Renders the broadcast inbox body inside a parent Box, reading the messages from the observed UI
 * state. An empty list gives a centered placeholder. Otherwise a padded lazy list of message cards
 * sends taps and long presses to the view model.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.BroadcastInboxPullContent(
    state: State<BroadcastInboxUiState>,
    viewModel: BroadcastInboxViewModel,
    onOpenUpdate: () -> Unit
) {
    // Reading state.value here makes this composable recompose whenever the message list changes.
    if (state.value.messages.isEmpty()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "پیامی وجود ندارد",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    } else {
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Keying by id keeps each card's identity stable across updates, so ids must be unique
            // because LazyColumn rejects duplicate keys. A tap calls openMessage first and then
            // onOpenUpdate.
            items(
                items = state.value.messages,
                key = { it.id }
            ) { message ->
                BroadcastMessageCard(
                    message = message,
                    onUpdate = onOpenUpdate,
                    onClick = {
                        viewModel.openMessage(message.id)
                        onOpenUpdate()
                    },
                    onLongClick = {
                        if (!message.isRead) {
                            // A long press only affects unread messages, so already read ones
                            // ignore it.
                            viewModel.markAsRead(message.id)
                        }
                    }
                )
            }
            
            // Adds an extra 8dp below the last card on top of the 8dp vertical content padding.
            item {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
