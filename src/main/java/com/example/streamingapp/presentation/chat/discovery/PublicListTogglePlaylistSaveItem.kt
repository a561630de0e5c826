/*
 * Item-level save toggle that forwards the captured playlist's uid to the callback each time it is
 * invoked.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class PublicListTogglePlaylistSaveItem(
    private val onTogglePlaylistSave: (String) -> Unit,
    private val playlist: SocialPlaylistSummary
) : Function0<Unit> {
    override fun invoke() = onTogglePlaylistSave(playlist.playlistUid)
}
