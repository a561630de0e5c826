/*
 * Captures a playlist summary and a callback so that a list item click opens that playlist by its
 * uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class PublicListOpenPlaylistItem(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: SocialPlaylistSummary
) : Function0<Unit> {
    override fun invoke() = onOpenPlaylist(playlist.playlistUid)
}
