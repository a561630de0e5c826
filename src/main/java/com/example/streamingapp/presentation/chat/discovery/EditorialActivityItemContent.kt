/*
 * Renders one following-activity card for an editorial playlist: a save button, a mosaic of up to
 * three posters, a gradient divider, then the playlist title, the actor byline and an optional
 * item count. Everything shown is read from event.context and event.actor, and a null
 * playlistTitle shows as an empty title line. Clicks are not handled here; they are passed upward,
 * with saves sending the uid argument to onSaveClick and byline taps sending the actor's uid to
 * onProfileClick.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Because it is private, only code in this same file can call it; uid is independent of event and
 * serves only as the value handed to onSaveClick.
 */
@Composable
private fun EditorialActivityItemContent(
    event: FollowingActivityItem,
    uid: String,
    onProfileClick: (String) -> Unit,
    onSaveClick: (String) -> Unit
) {
    // take(3) caps the mosaic at three tiles, so a list of five posters shows only the first
    // three, and an empty list leaves the 76.dp row blank.
    val posters = event.context.posters.take(3)

    Column(
        modifier = Modifier.padding(9.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Save button (top-right)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The 24.dp button sits at the end edge because of Arrangement.End, and each tap sends
            // the uid argument rather than any id taken from event.
            IconButton(
                onClick = { onSaveClick(uid) },
                modifier = Modifier.size(24.dp)
            ) {
                // The icon is drawn at 12.dp inside the 24.dp button, so the tappable area is
                // twice the icon's size in each direction.
                Icon(Icons.Default.BookmarkBorder, contentDescription = null, tint = Color.White, modifier = Modifier.size(12.dp))
            }
        }

        // ── Mosaic ───────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().height(76.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            // Each tile has weight(1f), so the tiles share the row width equally; two posters each
            // take half of the width left after the 3.dp gap, while fillMaxHeight and clip make
            // every tile 76.dp tall with 5.dp corners.
            posters.forEach { p ->
                MovieBoxImage(
                    stableKey = p.titleUid,
                    remoteUrl = p.posterUrl,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(5.dp))
                )
            }
        }

        // Divider
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(colors = listOf(Color.Transparent, ActivityPurple, Color.Transparent))
                )
        )

        // Text content
        Text(
            text = event.context.playlistTitle ?: "",
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // This byline is the only clickable text, and it reports event.actor.uid, so profile taps
        // and saves use different identifiers; long names are cut to one line with an ellipsis.
        Text(
            text = "توسط ${event.actor.displayName}",
            color = ActivityMuted,
            fontSize = 9.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.clickable { onProfileClick(event.actor.uid) }
        )
        // A null itemCount leaves this line out entirely, while a count of 0 still shows as 0
        // followed by the label.
        event.context.itemCount?.let { count ->
            Text(
                "$count عنوان",
                color = ActivityMuted,
                fontSize = 9.sp
            )
        }
    }
}
