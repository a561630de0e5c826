/*
 * Renders one editorial playlist as a tappable card, with artwork on one side and title, metadata,
 * description and stats on the other. EditorialPlaylistListCard picks a layout from the playlist's
 * detail variant, then PlaylistListArtwork draws that layout using PlaylistListArt tiles,
 * PlaylistListJourney or PlaylistListCarousel. The card fades in with its `visible` flag. While it
 * is not visible, the artwork is not composed and both the card and play clicks are disabled.
 * Carousel position and the cover-controls reveal are the only local state, and both are reset
 * when their remember keys change.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialPlaylistStats
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.editorialPlaylistCoverMedia
import com.example.streamingapp.presentation.components.CinemaCommentIcon
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.isoToJalali
import com.example.streamingapp.presentation.theme.toPersianDigits

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Matches the variant string against each design's key. An empty, unknown or differently cased
 * variant falls back to COLLAGE, so callers always get a usable design.
 */
fun playlistListDesign(variant: String): PlaylistListDesign =
    PlaylistListDesign.entries.firstOrNull { it.key == variant } ?: PlaylistListDesign.COLLAGE

/**
 * Nothing is drawn when the content has no canonical playlist uid. Tapping the card opens the
 * playlist by that uid. The play button instead goes through onContent, which by default resolves
 * the same uid and passes it to onPlaylist.
 */
@Composable
fun EditorialPlaylistListCard(
    content: EditorialContent,
    minHeight: Dp,
    visible: Boolean,
    onPlaylist: (String) -> Unit,
    onContent: (EditorialContent) -> Unit = { item -> item.canonicalPlaylistUid?.let(onPlaylist) }
) {
    val playlistUid = content.canonicalPlaylistUid ?: return
    val playlist = content.playlist
    // A missing playlist counts as zero items, which also keeps the play button disabled further
    // down.
    val itemCount = playlist?.totalItems ?: 0
    val design = playlistListDesign(playlist?.detailVariant.orEmpty())
    val shape = RoundedCornerShape(10.dp)
    // Subtracts the card's 8dp top and bottom padding, so a 120dp minimum leaves 104dp of artwork.
    // Any minimum below 16dp clamps to zero instead of going negative.
    val artworkHeight = (minHeight - 16.dp).coerceAtLeast(0.dp)
    // The fade lasts 170 ms scaled by the motion policy, so a scale of 0.5 gives 85 ms and a scale
    // of 0 makes the change instant.
    val appearAlpha = animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween((170 * LocalMotionPolicy.current.durationScale).toInt()),
        label = "playlistCardReveal"
    )
    // The date conversion is cached per publishedAt value, so recompositions do not reparse the
    // ISO string.
    val publishedAt = remember(content.publishedAt) {
        content.publishedAt?.isoToJalali()?.toDisplayString()
    }
    // When there is no date, listOfNotNull drops it and only the item count is shown, with no
    // separator.
    val meta = listOfNotNull(publishedAt, "${itemCount.toPersianDigits()} عنوان").joinToString("  •  ")
    // A blank teaser falls back to the playlist introduction. If both are blank, the description
    // line is skipped.
    val description = content.teaser.ifBlank { playlist?.introduction.orEmpty() }
    // The art column's weight is set against the text column's fixed 2f. JOURNEY at 1.32 gives the
    // art about 1.32/3.32, roughly 40% of the shared width, while CAROUSEL at 0.9 gives about 31%.
    val artWeight = when (design) {
        PlaylistListDesign.SPOTLIGHT -> 1.1f
        PlaylistListDesign.JOURNEY -> 1.32f
        PlaylistListDesign.CAROUSEL -> 0.9f
        PlaylistListDesign.STORY -> 1.32f
        PlaylistListDesign.COLLAGE -> 1.1f
    }
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = minHeight).clip(shape)
            .graphicsLayer { alpha = appearAlpha.value }
            .background(Brush.linearGradient(listOf(Color(0xFF151729), Color(0xFF0D1020))))
            .border(1.dp, Color(0xFF30354D), shape)
            .clickable(enabled = visible) { onPlaylist(playlistUid) }
            .testTag("editorial-playlist-card-$playlistUid").padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.weight(artWeight).height(artworkHeight),
            contentAlignment = Alignment.TopStart
        ) {
            // Artwork is only composed while visible, so hidden cards do not start image loads.
            if (visible) PlaylistListArtwork(content, design)
        }
        Column(
            modifier = Modifier.weight(2f).heightIn(min = artworkHeight),
            verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.Start
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                modifier = Modifier.padding(bottom = 2.dp)
            ) {
                Text(
                    content.title, color = Color.White, fontWeight = FontWeight.Bold,
                    fontSize = 15.sp, lineHeight = 19.sp, modifier = Modifier.fillMaxWidth()
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Image(
                        painterResource(R.drawable.absolute_cinema_logo), null,
                        modifier = Modifier.size(17.dp).clip(CircleShape).background(Color(0xFF22253A), CircleShape).padding(1.dp)
                    )
                    Text("Absolute Cinema", color = Color(0xFFEBE9F7), fontSize = 11.sp, lineHeight = 14.sp, maxLines = 1)
                }
                Text(meta, color = PlaylistMuted, fontSize = 12.sp, lineHeight = 15.sp, maxLines = 1)
                if (description.isNotBlank()) Text(
                    description, color = PlaylistMuted, fontSize = 12.sp, lineHeight = 16.sp,
                    maxLines = 2, overflow = TextOverflow.Ellipsis
                )
            }
            // Play is enabled only for a visible card that has at least one item. Stats may be
            // null, in which case only the button is shown.
            PlaylistListStats(content.playlistStats, visible && itemCount > 0) { onContent(content) }
        }
    }
}

/**
 * Lays out likes, comments and saves packed toward the end edge, followed by a divider and the
 * play button. The counts and divider appear only when stats exist.
 */
@Composable
private fun PlaylistListStats(stats: EditorialPlaylistStats?, enabled: Boolean, onPlay: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (stats != null) {
            PlaylistListCount(stats.likes, PlaylistAccent, Icons.Outlined.FavoriteBorder)
            PlaylistListCount(stats.comments, PlaylistMuted, CinemaCommentIcon)
            PlaylistListCount(stats.saves, PlaylistMuted, Icons.Outlined.BookmarkBorder)
            Box(modifier = Modifier.width(1.dp).height(12.dp).background(Color(0xFF44465B)))
        }
        // The play button sets its click label and button role so accessibility services announce
        // it as an action even though it is a plain Box.
        Box(
            modifier = Modifier.size(26.dp).clip(CircleShape)
                .background(Color(0xFF713CDD))
                .clickable(enabled = enabled, role = Role.Button, onClickLabel = "پخش پلی\u200Cلیست", onClick = onPlay),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Filled.PlayArrow, "پخش پلی\u200Cلیست", tint = Color.White,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

/**
 * Shows the count itself below 1000. Otherwise it shows thousands with at most one decimal and a K
 * suffix: 1500 becomes 1.5K and 2000 becomes 2K, because the pattern drops a zero decimal.
 * Locale.ROOT fixes the decimal separator as a dot before the digits are converted to Persian.
 */
@Composable
private fun PlaylistListCount(count: Int, tint: Color, icon: ImageVector) {
    val label = if (count < 1000) count.toPersianDigits()
    else "${DecimalFormat("0.#", DecimalFormatSymbols(Locale.ROOT)).format(count / 1000.0).toPersianDigits()}K"
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, color = PlaylistMuted, fontSize = 11.sp, lineHeight = 14.sp, maxLines = 1)
        Icon(icon, null, tint = tint, modifier = Modifier.size(13.dp))
    }
}

/**
 * Builds the image set for the chosen design.
 */
@Composable
private fun PlaylistListArtwork(content: EditorialContent, design: PlaylistListDesign) {
    val items = content.playlist?.items.orEmpty()
    // Playlist items whose title cannot be resolved are dropped, so poster indexes refer to
    // resolved titles only.
    val resolvedTitles = items.mapNotNull { content.title(it.titleUid) }
    // Each poster prefers posterUrl over backdropUrl and can be null when neither exists.
    val posters = resolvedTitles.map { it.posterUrl ?: it.backdropUrl }
    // The cover is the explicit cover URL if present. Otherwise it is the first resolved title,
    // preferring the backdrop over the poster, which is the reverse of the order used for posters.
    val cover = content.coverUrl ?: resolvedTitles.firstOrNull()?.let { it.backdropUrl ?: it.posterUrl }
    when (design) {
        PlaylistListDesign.CAROUSEL -> {
            val actualCoverMedia = editorialPlaylistCoverMedia(content)
            val coverMode = content.playlist?.cover?.mode
            // Only media whose MIME type starts with image/ is used for the cover slideshow.
            val images = actualCoverMedia.filter { it.mime.startsWith("image/") }
            // The interactive cover is used only for SLIDES or CATALOG modes with at least two
            // images. A single image or any other mode falls back to one static cover tile.
            val manualOverlay = coverMode in setOf("SLIDES", "CATALOG") && images.size > 1
            if (manualOverlay) {
                // The reveal flag is keyed on the content uid, so a different playlist starts with
                // controls hidden. The press observer writes whatever value it reports into this
                // flag, and the flag then drives whether controls are shown.
                val revealed = remember(content.uid) { mutableStateOf(false) }
                PlaylistCoverArtwork(
                    uid = content.uid, title = content.title, media = images,
                    fallbackUrls = listOfNotNull(cover),
                    modifier = Modifier.fillMaxSize().observePlaylistPress { revealed.value = it },
                    location = PlaylistCoverLocation.EDITORIAL_SELECTION,
                    reducedMotion = revealed.value
                )
            } else {
                PlaylistListArt(content.uid, cover, Modifier.fillMaxSize())
            }
        }
        PlaylistListDesign.SPOTLIGHT -> Row(
            Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The hero tile takes two thirds of the width and shows the cover. The two side tiles
            // use posters at indexes 1 and 2, so the first poster is not shown in this layout.
            PlaylistListArt("${content.uid}-hero", cover, Modifier.weight(2.0f).fillMaxHeight())
            Column(
                Modifier.weight(1.0f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                repeat(2) { index ->
                    PlaylistListArt(
                        "${content.uid}-side-$index", posters.getOrNull(index + 1), Modifier.weight(1.0f).fillMaxWidth()
                    )
                }
            }
        }
        PlaylistListDesign.JOURNEY -> PlaylistListJourney(content.uid, posters)
        // An empty poster list is replaced by a single-item list holding the cover, possibly null.
        // This guarantees the carousel always has at least one entry, so its modulo arithmetic
        // never divides by zero.
        PlaylistListDesign.STORY -> PlaylistListCarousel(content.uid, posters.ifEmpty { listOf(cover) })
        PlaylistListDesign.COLLAGE -> Column(
            Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            repeat(2) { row ->
                Row(
                    Modifier.weight(1.0f).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top
                ) {
                    // Tiles are filled row by row, so row 1, column 0 shows poster 2. Missing
                    // posters leave empty placeholder tiles, except tile 0, which falls back to
                    // the cover.
                    repeat(2) { column ->
                        val index = row * 2 + column
                        val url = posters.getOrNull(index) ?: if (index == 0) cover else null
                        PlaylistListArt(
                            "${content.uid}-$index", url, Modifier.weight(1.0f).fillMaxHeight()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Always draws the rounded, bordered placeholder. The image is layered on top only when the URL is
 * non-blank, so null or blank URLs show an empty tile of the same size.
 */
@Composable
private fun PlaylistListArt(seed: String, url: String?, modifier: Modifier) {
    val shape = RoundedCornerShape(5.dp)
    Box(
        modifier = modifier.clip(shape).background(Color(0xFF1B2033))
            .border(0.5.dp, Color(0xFF4B4D65), shape),
        contentAlignment = Alignment.TopStart
    ) {
        if (!url.isNullOrBlank()) MovieBoxImage(
            seed, null, Modifier.fillMaxSize(), remoteUrl = url, hidePlaceholder = true
        )
    }
}

/**
 * Draws up to the first five posters as equal-width columns, each with a line and a numbered
 * circle beneath it. Fewer posters give fewer, wider columns, and an empty list draws nothing.
 */
@Composable
private fun PlaylistListJourney(uid: String, posters: List<String?>) {
    // Left-to-right direction is forced so the numbered steps run 1 to 5 from left to right even
    // in a right-to-left layout.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            Modifier.fillMaxSize().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top
        ) {
            posters.take(5).forEachIndexed { index, url ->
                Column(
                    Modifier.weight(1.0f).fillMaxHeight()
                        .alpha(if (index == 4) 0.32f else 1.0f),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    PlaylistListArt("$uid-journey-$index", url, Modifier.weight(1.0f).fillMaxWidth())
                    Box(Modifier.fillMaxWidth().height(19.dp), contentAlignment = Alignment.Center) {
                        // The thin line fills the row's width behind the circle, and neighbouring
                        // lines are separated only by the 4dp column spacing.
                        Box(Modifier.fillMaxWidth().height(0.7.dp).background(Color(0xFF8746CC)))
                        Box(
                            Modifier.size(16.dp).background(Color(0xFF131225), CircleShape)
                                .border(0.8.dp, PlaylistAccent, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                (index + 1).toPersianDigits(), color = Color.White,
                                fontSize = 10.sp, lineHeight = 11.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a window of up to four posters starting at `start`, wrapping around the end of the list.
 * The start index is reset to 0 whenever the uid or the poster list changes. The caller must pass
 * a non-empty list.
 */
@Composable
private fun PlaylistListCarousel(uid: String, posters: List<String?>) {
    val start = remember(uid, posters) { mutableIntStateOf(0) }
    // The window is capped at the poster count, so a list of fewer than four never repeats a
    // poster within one view.
    val visible = posters.size.coerceAtMost(4)
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Column(
            Modifier.fillMaxSize().padding(vertical = 2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.weight(1.0f).fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    Modifier.fillMaxSize().padding(bottom = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    repeat(visible) { slot ->
                        val index = (start.intValue + slot) % posters.size
                        PlaylistListArt(
                            "$uid-carousel-$index", posters[index], Modifier.weight(1.0f).fillMaxHeight()
                        )
                    }
                }
                // Arrows and page dots appear only when there is more than one poster to cycle
                // through.
                if (posters.size > 1) {
                    PlaylistCarouselArrow(
                        Modifier.align(Alignment.BottomStart), previous = true
                    ) { start.intValue = (start.intValue - 1 + posters.size) % posters.size }
                    PlaylistCarouselArrow(Modifier.align(Alignment.BottomEnd), previous = false) {
                        start.intValue = (start.intValue + 1) % posters.size
                    }
                }
            }
            if (posters.size > 1) Row(
                Modifier.padding(top = 2.dp), horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One dot is drawn per poster, and the dot matching the current start index is
                // highlighted.
                posters.indices.forEach { index ->
                    Box(
                        Modifier.size(4.dp)
                            .background(if (index == start.intValue) PlaylistAccent else Color(0xFF484C65), CircleShape)
                    )
                }
            }
        }
    }
}

/**
 * Draws a small round arrow button. Under the left-to-right direction forced by the carousel, the
 * auto-mirrored icons are not flipped, so back points left at the start corner and forward points
 * right at the end corner.
 */
@Composable
private fun PlaylistCarouselArrow(modifier: Modifier, previous: Boolean, onClick: () -> Unit) {
    Box(
        modifier = modifier.size(19.dp).clip(CircleShape).background(Color(0xFF171C2D))
            .border(0.6.dp, Color(0xFF535971), CircleShape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            if (previous) Icons.AutoMirrored.Filled.ArrowBack
            else Icons.AutoMirrored.Filled.ArrowForward,
            if (previous) "پوستر قبلی" else "پوستر بعدی", tint = Color.White,
            modifier = Modifier.size(10.dp)
        )
    }
}

/**
 * Accent colour used for the likes icon, the journey step rings and the active carousel dot.
 */
private val PlaylistAccent = Color(0xFFB775FF)

/**
 * Muted colour used for the metadata, description and count text, and for the comment and save
 * icons.
 */
private val PlaylistMuted = Color(0xFFC4C2D4)
