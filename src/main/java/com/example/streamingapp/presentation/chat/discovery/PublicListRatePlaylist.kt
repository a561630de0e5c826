/*
 * Rating handler that takes a rating Int and forwards it, paired with the captured playlist's uid,
 * to the callback.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class PublicListRatePlaylist(
    private val onRatePlaylist: (String, Int) -> Unit,
    private val playlist: SocialPlaylistSummary
) : Function1<Int, Unit> {
    override fun invoke(rating: Int) = onRatePlaylist(playlist.playlistUid, rating)
}
