/*
 * Renders a shared-content preview inside a chat bubble as a playlist row, a reel or post media
 * card, a plain title, or a generic card for any other kind. The preview is first passed through
 * forPresentation, gated by the access policy's postsReelsEnabled flag, and the result decides
 * which layout is drawn. A single open action, built from the optional share environment, is
 * shared by every clickable area. The playlist and media branches force explicit layout directions
 * so that images and controls keep fixed sides while the Persian text inside still flows
 * right-to-left.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.chat.forPresentation
import com.example.streamingapp.domain.model.chat.SharedContentPreview
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits

import java.util.Locale

/**
 * isMine switches the playlist layout between a poster grid and a single thumbnail and moves the
 * chevron; timestamp and isRead are drawn only on reel and post cards, and onActions is wired only
 * to their menu button.
 */
@Composable
fun ConversationSharedCard(
    preview: SharedContentPreview,
    isMine: Boolean,
    timestamp: String,
    isRead: Boolean,
    onActions: () -> Unit
) {
    val access = LocalChatAccessPolicy.current
    // Keyed on both the preview and the policy flag, so switching postsReelsEnabled recomputes the
    // presentation without needing a new preview.
    val presentation = remember(preview, access.postsReelsEnabled) {
        preview.forPresentation(canOpenPostsReels = access.postsReelsEnabled)
    }
    // The environment may be null, and its open handler is nullable too, so a tap can end up doing
    // nothing.
    val environment = LocalChatShareEnvironment.current
    // Remembering the lambda keeps the same instance across recompositions, so the clickable
    // modifiers receive a new callback only when presentation or environment change.
    val onOpen = remember(presentation, environment) {
        {
            // Opens only available content; open?.invoke skips silently when no handler is
            // installed.
            if (presentation.available && environment != null) {
                environment.open?.invoke(presentation.kind, presentation.uid)
            }
        }
    }
    // Unavailable content gets only its title text, with no image and no click target.
    if (!presentation.available) {
        Text(presentation.title)
    } else if (presentation.kind == "playlist") {
        val playlist = presentation.playlist
        // Poster order is playlist item posters, then posterPreviews, then the card's own poster,
        // with duplicates dropped and a cap of four; items [a, b], previews [b, c] and poster a
        // give [a, b, c].
        val posters = (
            (playlist?.items ?: emptyList()).mapNotNull { it.posterUrl } +
                (playlist?.posterPreviews ?: emptyList()).mapNotNull { it.posterUrl } +
                listOfNotNull(presentation.posterUrl)
            ).distinct().take(4)
        // Left-to-right is forced so the image always sits at the left edge and the sent-card
        // chevron at the right, whatever the app direction.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onOpen)
                    .padding(3.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The grid is used only for received cards with at least two posters; otherwise a
                // 52×72 thumbnail shows the first poster, or none when the list is empty.
                if (!isMine && posters.size > 1) {
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // chunked(2) yields at most two rows because posters holds at most four;
                        // three posters give rows of two and one.
                        posters.chunked(2).forEach { row ->
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(2.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Each tile's key combines the playlist uid with its poster URL,
                                // so tiles in the same grid never share a key.
                                row.forEach { poster ->
                                    MovieBoxImage(
                                        imageKey = "chat-grid-${presentation.uid}-$poster",
                                        fallbackText = presentation.title,
                                        modifier = Modifier
                                            .weight(1f)
                                            .aspectRatio(1.12f)
                                            .clip(RoundedCornerShape(5.dp)),
                                        overridePosterUrl = poster
                                    )
                                }
                                // A lone poster in the last row gets a weighted spacer so it keeps
                                // half the width and lines up with the tile above instead of
                                // stretching.
                                if (row.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                } else {
                    MovieBoxImage(
                        imageKey = "chat-playlist-${presentation.uid}",
                        fallbackText = presentation.title,
                        modifier = Modifier
                            .width(52.dp)
                            .height(72.dp)
                            .clip(RoundedCornerShape(9.dp)),
                        overridePosterUrl = posters.firstOrNull()
                    )
                }
                // Switching back to right-to-left makes Start mean the right edge, so the title
                // and subtitle align and read naturally for Persian text.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(7.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // In this right-to-left column, End is the left edge, so the list badge
                        // sits on the left of received cards.
                        if (!isMine) Icon(
                            Icons.Outlined.List,
                            null,
                            Modifier
                                .align(Alignment.End)
                                .size(23.dp)
                                .background(Color.White.copy(alpha = .06f), CircleShape)
                                .padding(3.dp),
                            tint = Color(0xFFD5C1FF)
                        )
                        Text(
                            presentation.title,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The subtitle joins an item count, converted by toPersianDigits, with an
                        // owner name that falls back to authorName when blank or null; parts that
                        // are missing or blank are dropped, and with neither part the text is
                        // empty.
                        Text(
                            listOfNotNull(
                                playlist?.pagination?.totalItems?.let { "${it.toPersianDigits()} عنوان" },
                                (playlist?.ownerDisplayName?.ifBlank { presentation.authorName } ?: presentation.authorName)
                                    .takeIf { it.isNotBlank() }
                                    ?.let { "توسط $it" }
                            ).joinToString(" · "),
                            color = Color(0xFFB1AEC6),
                            fontSize = 10.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Received cards show the chevron inside the text column; sent cards show
                        // it at the far right of the outer row instead.
                        if (!isMine) Icon(
                            Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                            "باز کردن پلی\u200cلیست",
                            Modifier
                                .size(26.dp)
                                .background(Color.White.copy(alpha = .06f), CircleShape)
                                .padding(4.dp)
                        )
                    }
                }
                if (isMine) Icon(
                    Icons.AutoMirrored.Outlined.KeyboardArrowRight,
                    "باز کردن پلی\u200cلیست",
                    Modifier
                        .size(28.dp)
                        .background(Color.White.copy(alpha = .08f), CircleShape)
                        .padding(4.dp)
                )
            }
        }
    } else if (presentation.kind in setOf("reel", "post")) {
        // The same shape is used for clipping and border so the outline follows the rounded
        // corners.
        val shape = RoundedCornerShape(14.dp)
        // The fixed 1.72 aspect ratio derives the card height from its width, and the whole
        // surface opens the content.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.72f)
                .clip(shape)
                .border(1.dp, Color(0xFF2C3047), shape)
                .clickable(onClick = onOpen),
            contentAlignment = Alignment.TopStart
        ) {
            MovieBoxImage(
                imageKey = "chat-media-${presentation.uid}",
                fallbackText = presentation.title,
                modifier = Modifier.fillMaxSize(),
                overridePosterUrl = presentation.posterUrl
            )
            // The gradient lightly darkens the top and strongly darkens the bottom so the white
            // badge, title and timestamp stay readable over any poster.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = .12f),
                                Color.Transparent,
                                Color.Black.copy(alpha = .85f)
                            )
                        )
                    )
            )
            // AbsoluteAlignment ignores layout direction, so the badge stays top-left even in
            // right-to-left layouts.
            Row(
                Modifier
                    .align(AbsoluteAlignment.TopLeft)
                    .padding(8.dp)
                    .background(Color.Black.copy(alpha = .60f), RoundedCornerShape(8.dp))
                    .padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Icon(
                    Icons.Outlined.VideoLibrary,
                    if (presentation.kind == "reel") "ریلز" else "پست",
                    modifier = Modifier.size(17.dp),
                    tint = Color.White
                )
                // A duration appears only on reels with a finite, positive value; toInt truncates,
                // so 125.7 seconds shows 02:05, and minutes are not wrapped into hours, so 3700
                // seconds shows 61:40.
                presentation.durationSeconds
                    ?.takeIf {
                        !it.isInfinite() && !it.isNaN() &&
                            it > 0 && presentation.kind == "reel"
                    }?.let {
                        val totalSeconds = it.toInt()
                        Text(
                            "%02d:%02d".format(Locale.ROOT, totalSeconds / 60, totalSeconds % 60),
                            fontSize = 10.sp,
                            color = Color.White
                        )
                    }
            }
            // The menu button calls onActions rather than onOpen, so it offers card actions
            // without opening the content.
            IconButton(
                onClick = onActions,
                modifier = Modifier
                    .align(AbsoluteAlignment.TopRight)
                    .size(36.dp)
            ) {
                Icon(
                    Icons.Default.MoreVert,
                    "گزینه‌های کارت اشتراک",
                    tint = Color.White,
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = .60f), CircleShape)
                        .padding(4.dp)
                )
            }
            // Only reels get a centered play button; its Surface handles the tap itself and runs
            // the same open action as the card.
            if (presentation.kind == "reel") Surface(
                onClick = onOpen,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(38.dp),
                shape = CircleShape,
                color = Color.Black.copy(alpha = .60f),
                border = BorderStroke(1.dp, Color(0xFFB9AECF))
            ) {
                Icon(
                    Icons.Default.PlayArrow,
                    "پخش",
                    tint = Color.White,
                    modifier = Modifier.padding(8.dp)
                )
            }
            // The 50dp right padding keeps the title clear of the timestamp row in the bottom-right
            // corner.
            Column(
                Modifier
                    .align(AbsoluteAlignment.BottomLeft)
                    .absolutePadding(left = 10.dp, top = 10.dp, right = 50.dp, bottom = 10.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    presentation.title,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A blank author name is skipped rather than leaving an empty line.
                if (presentation.authorName.isNotBlank()) {
                    Text(
                        presentation.authorName,
                        color = Color(0xFFC5C1D6),
                        fontSize = 10.sp,
                        maxLines = 1
                    )
                }
            }
            // Left-to-right keeps the timestamp before the tick mark.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Row(
                    Modifier
                        .align(AbsoluteAlignment.BottomRight)
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(3.dp)
                ) {
                    Text(timestamp, fontSize = 9.sp, color = Color(0xFFC5C1D6))
                    // Only sent cards show a delivery tick: a double tick once read, otherwise a
                    // single one.
                    if (isMine) Icon(
                        if (isRead) Icons.Outlined.DoneAll else Icons.Outlined.Done,
                        if (isRead) "خوانده شد" else "ارسال شد",
                        Modifier.size(13.dp),
                        tint = Color(0xFFD1ACFF)
                    )
                }
            }
        }
    } else {
        // Other kinds go to the generic card, which receives neither isMine, timestamp nor
        // onActions.
        SharedContentCard(presentation, Modifier.fillMaxWidth())
    }
}
