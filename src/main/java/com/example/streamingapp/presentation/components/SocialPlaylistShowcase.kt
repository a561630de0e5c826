/*
 * Draws a playlist card for a social feed from one PlaylistCardData and reports taps through
 * callbacks. The card is a clickable surface that stacks three layers: the rotating artwork, a
 * dimming gradient, and a column holding the owner row with a save toggle, the title, an optional
 * item count, one description line, and a poster strip with an open button. All displayed state,
 * including the bookmark icon, is read from data with no local state. The caller must therefore
 * pass new data after onSave for the icon to change.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * onSave and onOwner are nullable, and passing null removes the save button or makes the owner row
 * non-clickable. onOpen is wired to both the whole card and the arrow button.
 */
@Composable
fun SocialPlaylistShowcase(
    data: PlaylistCardData,
    onOpen: () -> Unit,
    modifier: Modifier,
    onSave: (() -> Unit)?,
    onOwner: (() -> Unit)?
) {
    val colors = LocalMovieBoxColors.current
    // Blank URLs are dropped, repeats are removed keeping first occurrences, and at most four are
    // kept. For example, ["a", "", "a", "b", "c", "d", "e"] becomes ["a", "b", "c", "d"], and an
    // empty list yields no posters.
    val thumbnails = data.previewPosterUrls.filter { it.isNotBlank() }.distinct().take(4)
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("social-playlist-${data.uid}"),
        shape = RoundedCornerShape(18.dp),
        color = colors.surface
    ) {
        // Box draws its children in declaration order, so the artwork, then the gradient, then the
        // content column stack bottom to top. Its height is at least 224dp or the column's height,
        // whichever is larger.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 224.dp)
                .clickable(onClick = onOpen)
        ) {
            // matchParentSize sizes the artwork to the Box after the column has been measured, so
            // the artwork never affects the card's own size.
            RotatingPlaylistArtwork(
                data = data,
                modifier = Modifier
                    .matchParentSize()
                    .testTag("social-background-${data.uid}")
            )
            // Opacity rises from 0.15 to 0.90 top to bottom, so the artwork shows most near the
            // top and is mostly covered toward the bottom.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.15f),
                                colors.surface.copy(alpha = 0.55f),
                                colors.surface.copy(alpha = 0.90f)
                            )
                        )
                    )
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null or blank owner name is treated the same and hides the owner block.
                    val owner = data.ownerName?.takeIf { it.isNotBlank() }
                    if (owner != null) {
                        // weight(1f) takes all width not used by the save button, and the Spacer
                        // in the else branch does the same when there is no owner. This keeps the
                        // bookmark at the row's end either way. The 48dp minimum height gives the
                        // clickable area a usable tap size.
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 48.dp)
                                .then(if (onOwner != null) Modifier.clickable(onClick = onOwner) else Modifier),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            PlaylistOwnerAvatar(owner, data.ownerAvatarUrl, Modifier.size(32.dp))
                            Text(owner, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
                        }
                    } else Spacer(Modifier.weight(1f))
                    // The icon, its content description and its tint all switch together on
                    // data.isSaved.
                    if (onSave != null) IconButton(onClick = onSave) {
                        Icon(
                            if (data.isSaved) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
                            if (data.isSaved) "حذف ذخیرهٔ پلی‌لیست" else "ذخیرهٔ پلی‌لیست",
                            tint = if (data.isSaved) colors.savedAccent else colors.onSurface
                        )
                    }
                }
                Text(
                    text = data.title,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // The count is shown only when showItemCount is set and is formatted through
                // toPersianDigits.
                if (data.showItemCount) Text(
                    text = "${data.itemCount.toPersianDigits()} عنوان",
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                // Only the first entry of rotatingTexts is shown, and nothing is drawn if the list
                // is empty or that entry is blank.
                data.rotatingTexts.firstOrNull()?.takeIf { it.isNotBlank() }?.let { description ->
                    Text(
                        text = description,
                        color = colors.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the poster strip all width left over after the open button.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each poster shares the strip with weight(1f, fill = false), is capped at
                        // 54dp wide, and is kept at a 2:3 ratio, so a poster is at most 54 by
                        // 81dp. Four full-size posters need 4 × 54 + 3 × 6 = 234dp. On narrower
                        // space, each poster shrinks to an equal share.
                        thumbnails.forEachIndexed { index, url ->
                            MovieBoxImage(
                                "social-preview-${data.uid}-$index",
                                "پوستر ${index + 1} از ${data.title}",
                                Modifier
                                    .weight(1f, fill = false)
                                    .widthIn(max = 54.dp)
                                    .aspectRatio(2f / 3f)
                                    .clip(RoundedCornerShape(7.dp)),
                                remoteUrl = url
                            )
                        }
                    }
                    // This button calls the same onOpen as the card's clickable. Its content
                    // description includes the title so it differs between cards.
                    FilledTonalIconButton(onClick = onOpen, shape = CircleShape) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowForward, "باز کردن پلی‌لیست ${data.title}")
                    }
                }
            }
        }
    }
}
