/*
 * Renders one row of a lazy list of online watchers: a circular avatar, the user's name, what they
 * are watching, and a Request button. The list supplies an index, and the row reads that watcher
 * from the captured list. Pressing the button passes the watcher to the onOpenRequest callback,
 * which decides what a request does.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.theme.CinematicCard

class OnlineWatcherItemContent(
    private val items: List<OnlineWatcher>,
    private val onOpenRequest: (OnlineWatcher) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Direct indexing means an index beyond items throws, so the caller must pass indices
        // within this list's size.
        val watcher = items[index]
        CinematicCard(
            content = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Coil loads the avatar asynchronously from the profile URL, crops it to fill
                    // a 48 dp square and clips it to a circle. The user's name doubles as its
                    // accessibility description.
                    AsyncImage(model = watcher.avatarUrl, contentDescription = watcher.displayName, modifier = Modifier.size(48.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(watcher.displayName, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // Unlike the name, this line is capped at two lines, so a long title wraps
                        // once before it ellipsizes.
                        Text("Watching: ${watcher.currentTitle.title}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                    OutlinedButton(onClick = { onOpenRequest(watcher) }) {
                        Icon(Icons.Rounded.Forum, contentDescription = null, modifier = Modifier.size(16.dp))
                        Text("Request")
                    }
                }
            }
        )
    }

}
