/*
 * Draws the thumbs-up action icon for a social playlist and picks its tint from the current user's
 * recorded reaction.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.MovieBoxColors

/**
 * The like icon, tinted with the social accent when the current user has liked this playlist.
 */
@Composable
private fun PlaylistLikeIcon(
    playlist: SocialPlaylistSummary,
    colors: MovieBoxColors,
) {
    Icon(
        Icons.Default.ThumbUp,
        contentDescription = "پسندیدم",
        tint = if (playlist.myReaction == "LIKE") {
            // Only the exact string LIKE gets the accent colour; null, DISLIKE or any other value
            // falls back to the neutral tint.
            colors.socialAccent
        } else {
            colors.onSurfaceVariant
        },
    )
}
