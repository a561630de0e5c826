/*
 * Conditionally shows OwnedPlaylistTitleMenu for one entry. The menu's write action sends the
 * whole interaction to onWrite, and its remove action sends only titleUid to onRemove.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialTitleInteraction

internal class PlaylistOwnerMenuContent(
    private val playlist: SocialPlaylistDetail,
    private val interaction: SocialTitleInteraction,
    private val onWrite: (SocialTitleInteraction) -> Unit,
    private val onRemove: (String) -> Unit,
) {
    @Composable
    fun Content() {
        // All three checks must hold: isOwner is true, editorialMetadata is null and ownerIsApp is
        // false. Otherwise nothing is emitted.
        if (playlist.isOwner && playlist.editorialMetadata == null && !playlist.ownerIsApp) {
            val interactionTitle = interaction.title
            OwnedPlaylistTitleMenu(
                interactionTitle,
                { onWrite(interaction) },
                { onRemove(interaction.titleUid) },
            )
        }
    }
}
