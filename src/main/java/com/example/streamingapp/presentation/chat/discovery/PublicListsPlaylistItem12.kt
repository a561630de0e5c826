/*
 * Draws the lazy-list row at a given index as a DiscoveryPlaylistCard carrying a fixed label.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.discovery.DiscoveryPlaylist

private class PublicListsPlaylistItem12(
    private val items: List<Any?>,
    private val onOpenPlaylist: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The unchecked cast throws if the item is not a DiscoveryPlaylist.
        val playlist = items[index] as DiscoveryPlaylist
        DiscoveryPlaylistCard(playlist, "ترند", onOpenPlaylist)
    }
}
