/*
 * Renders the playlist discovery tabs as a lazy-list item. The selection lives in caller-owned
 * MutableState, which is read for display and overwritten on every tap.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PlaylistTabsItem(
    private val playlistTab: MutableState<DiscoveryPlaylistTab>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlaylistDiscoveryTabs(
            selected = playlistTab.value,
            onSelect = { playlistTab.value = it }
        )
    }
}
