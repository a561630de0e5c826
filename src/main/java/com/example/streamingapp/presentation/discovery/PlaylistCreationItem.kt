/*
 * Renders one lazy-list entry: a call-to-action card for building a playlist, plus an optional
 * shortcut that jumps to other users' playlists by rewriting two tab states the caller owns. The
 * card's main action depends on sign-in state, and the shortcut's label and action are passed as
 * the last two arguments.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R
import com.example.streamingapp.presentation.components.CinematicImageCta

@Composable
internal fun LazyItemScope.PlaylistCreationItem(
    state: DiscoveryUiState,
    onCreatePlaylist: () -> Unit,
    onSignIn: () -> Unit,
    playlistTabState: MutableState<DiscoveryPlaylistTab>,
    contentTabState: MutableState<DiscoveryContentTab>,
) {
    // The main click handler is chosen on each composition, so a signed-out user gets onSignIn
    // instead of onCreatePlaylist until isAuthenticated turns true.
    CinematicImageCta(
        "پلی لیست خودت رو بساز",
        "فیلم\u200cها و سریال\u200cهای دلخواهت را کنار هم بچین",
        "ساخت پلی\u200cلیست",
        R.drawable.playlist_creation_gateway,
        Icons.AutoMirrored.Filled.PlaylistAdd,
        if (state.isAuthenticated) onCreatePlaylist else onSignIn,
        Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        // The shortcut to user playlists is only offered on the "all" tab
        if (contentTabState.value == DiscoveryContentTab.ALL) {
            "پلی\u200cلیست\u200cهای کاربران"
        } else null,
        {
            // The playlist sub-tab is set to USERS before the content tab switches to PLAYLISTS,
            // so that tab opens on users' playlists rather than on whichever sub-tab was last
            // chosen.
            playlistTabState.value = DiscoveryPlaylistTab.USERS
            contentTabState.value = DiscoveryContentTab.PLAYLISTS
        },
    )
}
