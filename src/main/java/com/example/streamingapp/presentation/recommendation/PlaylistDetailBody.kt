/*
 * Renders the top of a loaded playlist's detail: the description, then a horizontally scrolling
 * row of mood tags, each wrapped in a rounded chip. It takes only the Success state, so the caller
 * must branch on state first, and as a LazyItemScope extension it runs inside a lazy list item.
 */
package com.example.streamingapp.presentation.recommendation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.theme.CinematicPalette

@Composable
internal fun LazyItemScope.PlaylistDetailBody(s: PlaylistDetailState.Success) {
    // Description
    Text(s.playlist.description, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Spacer(Modifier.height(8.dp))

    // Mood tags
    LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        items(s.playlist.moodTags) { tag ->
            Surface(shape = RoundedCornerShape(14.dp), color = CinematicPalette.elevated) {
            MoodTag(tag) }
        }
    }
    // Added even when moodTags is empty, so the gap below stays the same.
    Spacer(Modifier.height(8.dp))

}
