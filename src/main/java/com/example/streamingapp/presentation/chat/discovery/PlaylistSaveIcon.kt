/*
 * Draws the bookmark action icon for a social playlist, driven only by its saved flag.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
private fun PlaylistSaveIcon(
    playlist: SocialPlaylistSummary,
    colors: MovieBoxColors,
) {
    // The tint and the accessibility label both switch on isSaved, so the announced text always
    // changes together with the highlight.
    Icon(
        Icons.Default.Bookmark,
        contentDescription = if (playlist.isSaved) "حذف ذخیرهٔ پلی‌لیست" else "ذخیرهٔ پلی‌لیست",
        tint = if (playlist.isSaved) colors.savedAccent else colors.onSurfaceVariant,
    )
}
