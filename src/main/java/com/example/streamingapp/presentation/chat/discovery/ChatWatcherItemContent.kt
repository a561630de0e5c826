/*
 * Renders one row of a lazy list of active watch chats: a card holding a chat icon, the watch
 * title and type, and an Open button. An instance captures the whole item list and a callback, and
 * the list calls it with an item index. Pressing the button hands the item at that index back to
 * the callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.ActiveWatchChat
import com.example.streamingapp.presentation.theme.CinematicCard

/**
 * invoke reads items by position, so an index outside the list throws rather than rendering an
 * empty row.
 */
class ChatWatcherItemContent(
    private val items: List<ActiveWatchChat>,
    private val onOpenChat: (ActiveWatchChat) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        CinematicCard(
            content = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(Icons.Rounded.Chat, contentDescription = null, tint = MaterialTheme.colorScheme.secondary)
                    // Weight 1 gives the text column all the width left after the icon and button,
                    // so a long title ellipsizes on one line instead of pushing the button off the
                    // row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(item.title.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(item.peerDisplayName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    TextButton(onClick = { onOpenChat(item) }) {
                        Icon(Icons.Rounded.Forum, contentDescription = null, modifier = Modifier.size(16.dp))
                        Text("Open")
                    }
                }
            }
        )
    }

}
