/*
 * Zero-argument click handler that opens a playlist by passing the captured summary's playlistUid
 * to the callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class PublicListOpenPlaylist(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: SocialPlaylistSummary
) : Function0<Unit> {
    override fun invoke() = onOpenPlaylist(playlist.playlistUid)
}
