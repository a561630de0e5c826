/*
 * Binds a playlist to a rating callback, so callers pass only the rating and the playlist uid is
 * supplied first.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class RatePlaylistAction(
    private val onRatePlaylist: (String, Int) -> Unit,
    private val playlist: SocialPlaylistSummary,
) : (Int) -> Unit {
    override fun invoke(rating: Int) = onRatePlaylist(playlist.playlistUid, rating)
}
