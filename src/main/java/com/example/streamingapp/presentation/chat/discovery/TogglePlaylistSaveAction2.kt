/*
 * Binds a playlist to a save-toggle callback, giving a no-argument action that forwards the
 * playlist uid on each invoke.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class TogglePlaylistSaveAction2(
    private val onTogglePlaylistSave: (String) -> Unit,
    private val playlist: SocialPlaylistSummary
) : () -> Unit {
    override fun invoke() {
        onTogglePlaylistSave(playlist.playlistUid)
    }
}
