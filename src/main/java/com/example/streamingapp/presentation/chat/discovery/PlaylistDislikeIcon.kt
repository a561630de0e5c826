/*
 * Draws the thumbs-down action icon for a social playlist and highlights it with the error colour
 * only when the user's reaction is exactly DISLIKE.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.MovieBoxColors

@Composable
private fun PlaylistDislikeIcon(
    playlist: SocialPlaylistSummary,
    colors: MovieBoxColors,
) {
    // Any other reaction, including null or LIKE, stays neutral, so the like and dislike icons are
    // never both highlighted.
    Icon(
        Icons.Default.ThumbDown,
        contentDescription = "نپسندیدم",
        tint = if (playlist.myReaction == "DISLIKE") {
            colors.error
        } else {
            colors.onSurfaceVariant
        },
    )
}
