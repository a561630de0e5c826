/*
 * Builds one lazy-list item for a public playlist's owner section: a column padded 16dp
 * horizontally, with 14dp gaps, stacks the owner row, the statistics, the action row and an
 * optional error line. Display data comes from the playlist and the UI state. Every user action
 * goes to the view model through method references, so the item keeps no state of its own.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

@Composable
private fun LazyItemScope.PlaylistOwnerItem(
    playlist: SocialPlaylistDetail,
    state: PublicPlaylistUiState,
    viewModel: PublicPlaylistViewModel,
    onAuthorClick: (String) -> Unit
) {
    Column(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        PlaylistOwnerRow(
            playlist = playlist,
            onAuthorClick = onAuthorClick,
            ownerProfile = state.ownerProfile,
            isOwnerBusy = state.ownerBusy,
            onFollowClick = viewModel::toggleOwnerFollow,
            onRetryOwnerProfile = viewModel::retryOwnerProfile
        )
        PlaylistStatistics(playlist)
        PlaylistActionRow(
            playlist = playlist,
            onReaction = viewModel::react,
            onToggleSave = viewModel::toggleSave
        )
        // Shown only when state.error is non-null; a null error leaves the column ending at the
        // action row.
        state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
