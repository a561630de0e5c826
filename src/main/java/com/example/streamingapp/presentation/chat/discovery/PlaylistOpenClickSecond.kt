/*
 * Click handler holding a callback and a playlist summary; each invocation forwards that
 * playlist's playlistUid to the callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

private class PlaylistOpenClickSecond(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: SocialPlaylistSummary,
) : () -> Unit {

    override fun invoke() {
        onOpenPlaylist(playlist.playlistUid)
    }
}
