/*
 * Shows a horizontally scrolling row of watcher items, spaced 12dp apart, with one item per
 * distinct publicUserUid; tapping an item passes it on to onOpenProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.OnlineWatcher
import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
internal fun LazyItemScope.FollowingWatchersRow(
    watchers: List<OnlineWatcher>,
    onOpenProfile: (String) -> Unit,
    colors: MovieBoxColors,
) {
    // Items are keyed by publicUserUid, and Compose lazy lists reject duplicate keys, so the list
    // is deduplicated first: watchers with uids a, b, a show two items.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // One entry per user, keeping the first occurrence.
        items(
            items = watchers.distinctBy { it.publicUserUid },
            key = { it.publicUserUid },
        ) { watcher ->
            FollowingWatcherItem(watcher = watcher, onClick = onOpenProfile, colors = colors)
        }
    }
}
