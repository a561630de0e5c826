/*
 * Renders one lazy-list entry by index from a fixed list of summaries, and wires each card's open
 * action to the matching summary.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

internal class PlaylistItemContent(
    private val items: List<SocialPlaylistSummary>,
    private val onOpenPlaylist: (SocialPlaylistSummary) -> Unit,
    private val onEditorialProfile: (String) -> Unit,
    private val socialEnabled: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val summary = items[index]
                // The lambda captures this summary, so onOpenPlaylist gets the tapped item, while
                // the profile callback passes through unchanged.
                UserPlaylistReferenceCard(summary, { onOpenPlaylist(summary) }, onEditorialProfile, socialEnabled)
            }
}
