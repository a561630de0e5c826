/*
 * Renders the playlist at a given index as a ProfilePlaylistRow and passes onOpenPlaylist through
 * unchanged; the scope argument is not used.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class DirectChatProfilePlaylistItem4(
    private val items: List<Any?>,
    private val onOpenPlaylist: (SocialPlaylistSummary) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a SocialPlaylistSummary; any other type, null included, throws
        // ClassCastException here.
        val playlist = items[index] as SocialPlaylistSummary
        ProfilePlaylistRow(item = playlist, onOpen = { onOpenPlaylist(playlist) })
    }
}
