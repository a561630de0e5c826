/*
 * Renders one entry of a horizontal lazy list of people, looked up by its position in the shared
 * list, as a fixed-width column with the avatar, name and subtitle. The whole column is a single
 * click target that hands the entry back to the caller. The caller's accent colour starts the
 * avatar's ring gradient, so the ribbon can match its surrounding theme.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * One avatar of the people ribbon: a gradient-ringed picture with an online dot,
 * followed by the name and subtitle. Tapping it opens the person's profile.
 */
@Composable
private fun LazyItemScope.PeopleRibbonItem(
    items: List<PeopleRibbonEntry>,
    index: Int,
    onOpenProfile: (PeopleRibbonEntry) -> Unit,
    accent: Color,
) {
    // Indexing is unchecked, so index must lie in 0 until items.size, as a lazy list item index
    // does; otherwise this throws IndexOutOfBoundsException.
    val entry = items[index]
    // The fixed 76dp width gives every item the same size in the row, and the single-line ellipsis
    // on both texts below depends on that width to cut long values.
    Column(
        modifier = Modifier
            .width(76.dp)
            .clickable(role = Role.Button) { onOpenProfile(entry) }
            .semantics { contentDescription = entry.name },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Box stacks its children, so the online dot is drawn over the avatar's bottom-end corner
        // instead of beside it.
        Box {
            // Clip is applied before border, so the 2dp gradient ring follows the circular outline
            // of the 56dp picture.
            MovieBoxImage(
                entry.uid,
                "تصویر ${entry.name}",
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .border(
                        2.dp,
                        Brush.linearGradient(listOf(accent, Color(0xFFFF71D8))),
                        CircleShape,
                    ),
                remoteUrl = entry.avatarUrl,
            )
            // Offline entries get no placeholder here, and the box takes its size from the avatar,
            // so every item keeps the same height.
            if (entry.isOnline) {
                // An empty Surface acts as a filled 12dp circle, and its own 2dp border separates
                // it from the picture underneath.
                Surface(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(12.dp)
                        .border(2.dp, Color(0xFF080D1D), CircleShape),
                    shape = CircleShape,
                    color = Color(0xFF20D880),
                ) {}
            }
        }
        Spacer(Modifier.height(5.dp))
        // Both texts are limited to one line with an ellipsis, so names and subtitles of any
        // length keep all items level across the ribbon.
        Text(
            entry.name,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            entry.subtitle,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
