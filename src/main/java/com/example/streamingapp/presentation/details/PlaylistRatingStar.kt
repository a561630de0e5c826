/*
 * Draws one star of a rating row. The star is filled and painted a fixed ARGB color when its
 * number is at or below the viewer's myRating; otherwise it is outlined in onSurfaceVariant.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.SocialPlaylistDetail

@Composable
internal fun PlaylistRatingStar(rating: Int, playlist: SocialPlaylistDetail) {
    Icon(
        if (rating <= (playlist.myRating ?: 0)) Icons.Filled.Star else Icons.Filled.StarBorder,
        contentDescription = "$rating ستاره",
        modifier = Modifier.size(20.dp),
        tint = if (rating <= (playlist.myRating ?: 0)) {
            Color(0xFFFFB300)
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}
