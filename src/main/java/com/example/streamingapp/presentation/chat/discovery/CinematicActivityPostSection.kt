/*
 * Lays out one social feed item as a single Compose row: an optional quoted reply, a text column
 * with the title, description and a summary line, and poster art on the right. Everything is read
 * from one SocialReviewFeedContext, and the composable holds no state of its own. A non-null
 * playlistUid marks the item as a playlist. That flag changes the minimum height, the text
 * alignment, the title source, the summary text and whether posters are fanned or shown singly.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Children split the row width by weight, 1.5 for the quote column and 1 for the text column,
 * after the fixed-width poster is placed. With a quote shown, the text column gets 1/2.5, or 40%,
 * of the remaining space.
 */
@Composable
private fun CinematicActivityPostSection(context: SocialReviewFeedContext) {
    // Playlist rows get a 74dp minimum height instead of 49dp, which leaves room for the taller
    // fanned poster stack.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (context.playlistUid != null) 74.dp else 49.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val quotedText = context.quotedBody
        // The quote column needs both a titleUid and a non-blank quoted body. If either is
        // missing, the whole column is left out and the text column takes all the weighted width.
        if (context.titleUid != null && !quotedText.isNullOrBlank()) {
            Column(
                modifier = Modifier
                    .weight(1.5f)
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                context.repliedToDisplayName?.let {
                    Text(
                        text = it,
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The body is known to be non-blank in this branch, so orEmpty only satisfies the
                // nullable type. Long quotes are cut at three lines with an ellipsis.
                Text(
                    text = context.quotedBody.orEmpty(),
                    color = Color(0xFFE3E1EB),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Only the title and summary lines use this alignment. The description keeps the default
        // alignment.
        val textAlign = if (context.playlistUid == null) TextAlign.Left else TextAlign.Right
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A playlist title takes precedence, and the item title is used only when
            // playlistTitle is null.
            Text(
                text = context.playlistTitle ?: context.title,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                style = MaterialTheme.typography.titleSmall,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = textAlign,
                maxLines = 2
            )
            context.description?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = Color(0xFFBCC0D7),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // With itemCount present, counts above three show the remainder, so 7 gives "4+" plus
            // the suffix, while 3 or fewer show the plain count. Without itemCount, year and a
            // type label are joined with a bullet. listOfNotNull drops null parts, so a single
            // value shows no separator. Types other than MOVIE and SERIES fall back to
            // context.label.
            Text(
                text = context.itemCount?.let {
                    if (it > 3) "${it - 3}+ عنوان دیگر" else "$it عنوان"
                } ?: listOfNotNull(
                    context.year,
                    when (context.type) {
                        "MOVIE" -> "فیلم"
                        "SERIES" -> "سریال"
                        else -> context.label
                    }
                ).joinToString(" • "),
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFFB1B8CF),
                style = MaterialTheme.typography.bodySmall,
                textAlign = textAlign
            )
        }
        // The fan is used only for playlists with at least two posters. A one-poster playlist and
        // every non-playlist item take the single-poster branch.
        if (context.playlistUid != null && context.posters.size > 1) {
            // Fanned stack of up to three posters, the first one on top
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .height(75.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Posters beyond the third are ignored. The first is centered, 73dp tall and drawn
                // above the others through zIndex. The second and third are 57dp tall, shifted
                // 29dp left and right, lowered 8dp and tilted -10 and 10 degrees.
                context.posters.take(3).forEachIndexed { index, poster ->
                    MovieBoxImage(
                        stableKey = poster.titleUid,
                        title = "پوستر ${poster.title}",
                        remoteUrl = poster.posterUrl,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .offset(x = when (index) { 1 -> (-29).dp; 2 -> 29.dp; else -> 0.dp }, y = if (index == 0) 0.dp else 8.dp)
                            .zIndex(if (index == 0) 1f else 0f)
                            .rotate(when (index) { 1 -> -10f; 2 -> 10f; else -> 0f })
                            .width(55.dp)
                            .height(if (index == 0) 73.dp else 57.dp)
                            .clip(RoundedCornerShape(9.dp))
                    )
                }
            }
        } else {
            // Nothing is drawn when the poster list is empty. The height check tests quotedBody
            // only for null, so a blank body still gets the 68dp size rather than 53dp.
            context.posters.firstOrNull()?.let { poster ->
                MovieBoxImage(
                    stableKey = poster.titleUid,
                    title = "پوستر ${poster.title}",
                    remoteUrl = poster.posterUrl,
                    modifier = Modifier
                        .width(61.dp)
                        .height(if (context.quotedBody != null) 68.dp else 53.dp)
                        .clip(RoundedCornerShape(8.dp))
                )
            }
        }
    }
}
