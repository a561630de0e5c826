/*
 * Reaction handler that takes a reaction string and forwards it to the callback, with the captured
 * playlist's uid as the first argument.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class PublicListReactPlaylist(
    private val onReactPlaylist: (String, String) -> Unit,
    private val playlist: SocialPlaylistSummary
) : Function1<String, Unit> {
    override fun invoke(reaction: String) = onReactPlaylist(playlist.playlistUid, reaction)
}
