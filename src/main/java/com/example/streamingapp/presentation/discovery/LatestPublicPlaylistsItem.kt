/*
 * Renders one lazy-list entry that shows the feed's latest public playlists in a carousel, passing
 * through callbacks that open a playlist or an editorial profile by String key.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.LatestPublicPlaylistsItem(
    state: DiscoveryUiState,
    onOpenPlaylist: (String) -> Unit,
    onEditorialProfile: (String) -> Unit,
) {
    PublicUserPlaylistCarousel(
        "تازه\u200cترین پلی\u200cلیست\u200cهای کاربران",
        state.feed.latestPublicPlaylists,
        onOpenPlaylist,
        onEditorialProfile,
    )
}
