/*
 * Click handler that opens one playlist by passing its playlistUid to the given callback, both
 * captured when it is built.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

private class PlaylistOpenClickFirst(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: SocialPlaylistSummary,
) : () -> Unit {

    override fun invoke() {
        onOpenPlaylist(playlist.playlistUid)
    }
}
