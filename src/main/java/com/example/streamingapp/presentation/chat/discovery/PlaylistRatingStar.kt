/*
 * Draws one star glyph of a rating row by comparing the star's position with the user's own rating
 * of the playlist.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.theme.MovieBoxColors

/**
 * One star of the inline rating widget, shown inside its button.
 *
 * Filled when the user's own rating of [playlist] reaches [rating], hollow otherwise.
 */
@Composable
private fun RowScope.PlaylistRatingStar(
    rating: Int,
    playlist: SocialPlaylistSummary,
    colors: MovieBoxColors,
) {
    // A null rating counts as 0, which leaves every star hollow. For example, with myRating 3,
    // stars 1 to 3 are filled and star 4 and above are hollow.
    val isMine = rating <= (playlist.myRating ?: 0)
    // Only the glyph changes, because both states use the social accent colour.
    Text(
        text = if (isMine) "★" else "☆",
        color = colors.socialAccent,
    )
}
