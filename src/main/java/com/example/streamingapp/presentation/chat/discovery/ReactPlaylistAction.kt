/*
 * Binds a playlist to a reaction callback; invoking it with a reaction string forwards that string
 * together with the playlist uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class ReactPlaylistAction(
    private val onReactPlaylist: (String, String) -> Unit,
    private val playlist: SocialPlaylistSummary,
) : (String) -> Unit {
    override fun invoke(reaction: String) = onReactPlaylist(playlist.playlistUid, reaction)
}
