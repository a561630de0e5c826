/*
 * Binds one playlist summary to an open callback: invoking it passes that playlist's playlistUid
 * to onOpenPlaylist and does nothing else.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

/*
 * Opens the given playlist by its uid.
 */
internal class DiscoveryPlaylistOpenAction(
    private val onOpenPlaylist: (String) -> Unit,
    private val playlist: SocialPlaylistSummary,
) : Function0<Unit> {
    override fun invoke() {
        onOpenPlaylist(playlist.playlistUid)
    }
}
