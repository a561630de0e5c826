/*
 * Renders one social playlist row of a lazy list: the item at the index is cast to
 * SocialPlaylistSummary and drawn as a social-variant CinematicPlaylistCard above
 * PlaylistSocialActions, in a column spaced 6 dp apart. Each user action goes to a constructor
 * callback, with the summary passed so the caller knows which playlist was touched.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.components.CinematicPlaylistCard
import com.example.streamingapp.presentation.components.PlaylistCardVariant

private class PublicListsSocialPlaylistItem16(
    private val items: List<Any?>,
    private val onOpenPlaylist: (Any?) -> Unit,
    private val onTogglePlaylistSave: (Any?) -> Unit,
    private val onRatePlaylist: (Any?, Any?) -> Unit,
    private val onReactPlaylist: (Any?, Any?) -> Unit,
    private val onOpenProfile: (Any?) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if the item at this index is not a SocialPlaylistSummary.
        val summary = items[index] as SocialPlaylistSummary
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            // Open and share both call onOpenPlaylist, and the collaborate toggle calls
            // onTogglePlaylistSave. The profile handler stays null unless ownerUserUid is non-null
            // and ownerProfileIsPublic is true, so a private owner's card gets no profile action.
            CinematicPlaylistCard(
                data =
                    socialPlaylistCardData(
                        summary,
                        "عمومی",
                    ),
                variant = PlaylistCardVariant.SOCIAL,
                onOpen = { onOpenPlaylist(summary) },
                onShare = { onOpenPlaylist(summary) },
                onToggleCollaborate = { onTogglePlaylistSave(summary) },
                onOpenProfile = summary.ownerUserUid?.takeIf { summary.ownerProfileIsPublic }?.let { uid -> { onOpenProfile(uid) } },
            )
            // Ratings and reactions are paired with the summary, while onOwnerClick gets
            // onOpenProfile directly, without the card's public-profile check.
            PlaylistSocialActions(
                summary = summary,
                onRate = { rating -> onRatePlaylist(summary, rating) },
                onReact = { isLike -> onReactPlaylist(summary, isLike) },
                onToggleSave = { onTogglePlaylistSave(summary) },
                onOwnerClick = onOpenProfile,
            )
        }
    }
}
