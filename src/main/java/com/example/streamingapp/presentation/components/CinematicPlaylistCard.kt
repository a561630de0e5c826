/*
 * Draws a playlist card in one of four layouts picked by a variant, all fed from one data object
 * and one open callback. The dispatcher passes each layout only the optional callbacks it accepts,
 * and every optional callback also acts as a switch: when it is null, its button or click target
 * is not drawn at all. The featured and medium layouts share the rotating artwork and the rotating
 * copy helpers. The copy helper runs its own timer coroutine, keyed on the playlist uid and its
 * lines, so cards in a scrolling list do not share rotation state. The round play button is
 * internal so other components can reuse it.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlinx.coroutines.delay

/**
 * Routes to one layout per variant. A callback the chosen layout does not take is dropped without
 * notice: LIST ignores onSave and onOwner, MEDIUM ignores onOwner, and SOCIAL ignores onPlay and
 * onMore.
 */
@Composable
fun CinematicPlaylistCard(
    data: PlaylistCardData,
    variant: PlaylistCardVariant,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    onPlay: (() -> Unit)? = null,
    onSave: (() -> Unit)? = null,
    onMore: (() -> Unit)? = null,
    onOwner: (() -> Unit)? = null
) {
    when (variant) {
        PlaylistCardVariant.FEATURED -> FeaturedPlaylistCard(
            data = data,
            onOpen = onOpen,
            modifier = modifier,
            onPlay = onPlay,
            onSave = onSave,
            onOwner = onOwner,
            onMore = onMore
        )
        PlaylistCardVariant.MEDIUM -> MediumPlaylistCard(
            data = data,
            onOpen = onOpen,
            modifier = modifier,
            onPlay = onPlay,
            onSave = onSave,
            onMore = onMore
        )
        PlaylistCardVariant.LIST -> ListPlaylistCard(
            data = data,
            onOpen = onOpen,
            modifier = modifier,
            onPlay = onPlay,
            onMore = onMore
        )
        PlaylistCardVariant.SOCIAL -> SocialPlaylistShowcase(
            data = data,
            onOpen = onOpen,
            modifier = modifier,
            onSave = onSave,
            onOwner = onOwner
        )
    }
}

@Composable
private fun FeaturedPlaylistCard(
    data: PlaylistCardData,
    onOpen: () -> Unit,
    modifier: Modifier,
    onPlay: (() -> Unit)?,
    onSave: (() -> Unit)?,
    onMore: (() -> Unit)?,
    onOwner: (() -> Unit)?
) {
    // Clip comes before clickable so the ripple stays inside the 20 dp rounded corners. The
    // caller's modifier is applied first, and this layout sets no width or height of its own, so
    // the caller decides its size.
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .clickable(onClick = onOpen)
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    listOf(Color(0xFFB06CFF), Color(0xFF594277), Color(0xFF8C54C8))
                ),
                shape = RoundedCornerShape(20.dp)
            ),
        color = Color(0xFF0B111E)
    ) {
        Column {
            // The children of this 196 dp box are stacked in order (artwork, scrim, badge, count
            // pill, play button), so each later child draws on top of the earlier ones.
            Box(Modifier.fillMaxWidth().height(196.dp)) {
                RotatingPlaylistArtwork(data = data, modifier = Modifier.fillMaxSize())
                // The scrim runs from transparent to almost the card colour at the bottom. This
                // keeps the count pill readable and blends the artwork into the text section
                // below.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color(0x280B111E), Color(0xF20B111E))
                            )
                        )
                )

                // The badge has no align modifier, so it takes the box's default top-start corner
                // and is drawn only when a badge string exists.
                data.badge?.let { badge ->
                    Surface(
                        modifier = Modifier.padding(14.dp),
                        shape = RoundedCornerShape(50),
                        color = Color(0xFF8B4DFF)
                    ) {
                        Text(
                            badge,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                        )
                    }
                }

                Surface(
                    modifier = Modifier.align(Alignment.BottomStart).padding(14.dp),
                    shape = RoundedCornerShape(50),
                    color = Color.Black.copy(alpha = 0.72f)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.AutoMirrored.Filled.FormatListBulleted, null, Modifier.size(15.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(itemCountLabel(data.itemCount), style = MaterialTheme.typography.labelMedium)
                        // The duration is added after a spaced bullet only when it is non-null, so
                        // a playlist without one shows just the count.
                        if (data.durationLabel != null) {
                            Text("  •  ${data.durationLabel}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }

                // The play button appears only when onPlay is given. It is 58 dp here, while the
                // medium card uses 48 dp.
                onPlay?.let {
                    PlaylistPlayButton(
                        onClick = it,
                        modifier = Modifier.align(Alignment.BottomEnd).padding(14.dp),
                        size = 58
                    )
                }
            }

            Column(Modifier.padding(horizontal = 16.dp, vertical = 13.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    data.title,
                    style = MaterialTheme.typography.titleLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Black
                )
                // The fixed 42 dp height stops the card from changing height when the rotating
                // line changes from one line to two, or to none.
                RotatingPlaylistCopy(data = data, modifier = Modifier.height(42.dp))

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The first choice that applies wins: the facepile if there is any face,
                    // otherwise the owner row, otherwise an empty spacer. Each branch takes weight
                    // 1f, so the rating and icon buttons always stay at the end of the row.
                    if (data.engagementFaces.isNotEmpty()) {
                        PlaylistFacepile(data.engagementFaces, Modifier.weight(1f))
                    } else if (data.ownerName != null) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .weight(1f)
                                .then(if (onOwner != null) Modifier.clickable(onClick = onOwner) else Modifier)
                        ) {
                            PlaylistOwnerAvatar(data.ownerName, data.ownerAvatarUrl, Modifier.size(30.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(data.ownerName, style = MaterialTheme.typography.labelLarge)
                        }
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                    // A rating is shown only when it is non-null and above zero, so 0 counts the
                    // same as no rating.
                    data.rating?.takeIf { it > 0 }?.let {
                        Text("  ★ $it", style = MaterialTheme.typography.labelMedium, color = Color(0xFFFFB300))
                    }
                    onSave?.let { save ->
                        IconButton(onClick = save) {
                            // The icon, the content description and the tint all follow isSaved.
                            // Color.Unspecified applies no tint when the playlist is not saved.
                            Icon(
                                if (data.isSaved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                contentDescription = if (data.isSaved) "حذف پلی‌لیست از ذخیره‌ها" else "ذخیره پلی‌لیست",
                                tint = if (data.isSaved) Color(0xFF7D6EC9) else Color.Unspecified
                            )
                        }
                    }
                    onMore?.let { more ->
                        IconButton(onClick = more) { Icon(Icons.Default.MoreVert, contentDescription = "گزینه‌های بیشتر پلی‌لیست") }
                    }
                }
            }
        }
    }
}

@Composable
private fun MediumPlaylistCard(
    data: PlaylistCardData,
    onOpen: () -> Unit,
    modifier: Modifier,
    onPlay: (() -> Unit)?,
    onSave: (() -> Unit)?,
    onMore: (() -> Unit)?
) {
    // This card fills the width at a fixed 174 dp height, so long content is clipped by the
    // rounded shape instead of growing the card.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(174.dp)
            .clip(RoundedCornerShape(17.dp))
            .clickable(onClick = onOpen)
            .border(1.dp, Brush.linearGradient(listOf(Color(0xFFAC69F2), Color(0xFF55406E))), RoundedCornerShape(17.dp)),
        color = Color(0xFF0C1320)
    ) {
        Box {
            RotatingPlaylistArtwork(data = data, modifier = Modifier.fillMaxSize())
            // The horizontal scrim goes from almost opaque to mostly transparent across the width,
            // so the text column stays readable over any artwork.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.horizontalGradient(listOf(Color(0xF50C1320), Color(0xB80C1320), Color(0x420C1320)))
                )
            )
            // The text column is limited to 74% of the width, which leaves room for the action
            // column aligned to the centre-end.
            Column(
                modifier = Modifier.fillMaxWidth(0.74f).fillMaxHeight().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                data.badge?.let {
                    Surface(shape = RoundedCornerShape(50), color = Color(0xFF8B4DFF)) {
                        Text(
                            it,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Black,
                            color = Color.White
                        )
                    }
                }
                Text(
                    data.title,
                    style = MaterialTheme.typography.titleLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontWeight = FontWeight.Black
                )
                RotatingPlaylistCopy(data = data, modifier = Modifier.height(42.dp))
                // The weighted spacer takes the leftover height and pushes the count and rating
                // row to the bottom of the column.
                Spacer(Modifier.weight(1f))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("▤ ${data.itemCount.toPersianDigits()} عنوان", style = MaterialTheme.typography.labelMedium)
                    data.rating?.takeIf { it > 0 }?.let {
                        Text("★ $it", style = MaterialTheme.typography.labelMedium, color = Color(0xFFFFB300))
                    }
                }
            }
            Column(
                Modifier.align(Alignment.CenterEnd).padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon buttons in this column appear only for the callbacks that were given.
                // With none, the column is empty and takes no space beyond its padding.
                onSave?.let {
                    IconButton(onClick = it) {
                        Icon(
                            if (data.isSaved) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                            contentDescription = if (data.isSaved) "حذف پلی‌لیست از ذخیره‌ها" else "ذخیره پلی‌لیست",
                            tint = if (data.isSaved) Color(0xFF7D6EC9) else Color.Unspecified
                        )
                    }
                }
                onPlay?.let { PlaylistPlayButton(it, size = 48) }
                onMore?.let { IconButton(onClick = it) { Icon(Icons.Default.MoreVert, contentDescription = "گزینه‌های بیشتر پلی‌لیست") } }
            }
        }
    }
}

@Composable
private fun ListPlaylistCard(
    data: PlaylistCardData,
    onOpen: () -> Unit,
    modifier: Modifier,
    onPlay: (() -> Unit)?,
    onMore: (() -> Unit)?
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(116.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = onOpen)
            .border(
                1.dp,
                Brush.linearGradient(
                    listOf(Color(0xFFA665E7), Color(0xFF4B395F), Color(0xFF8F5AC6))
                ),
                RoundedCornerShape(18.dp)
            ),
        color = Color(0xFF0B121F)
    ) {
        // The layout direction is forced to right-to-left for this content whatever the app's
        // direction is, so start-aligned children sit on the right.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            ListPlaylistCardContent(data = data, onMore = onMore, onPlay = onPlay)
        }
    }
}

/**
 * Draws a round play button whose size is a plain Int in dp. The icon is 55% of it: 58 gives 31.9
 * dp and 48 gives 26.4 dp. The earlier 2 dp white border draws over the outer part of the later 5
 * dp faint ring, which leaves a 3 dp tinted band inside the white edge.
 */
@Composable
internal fun PlaylistPlayButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Int
) {
    Surface(
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .border(2.dp, Color.White.copy(alpha = 0.92f), CircleShape)
            .border(5.dp, Color(0xFF9A55F5).copy(alpha = 0.22f), CircleShape),
        shape = CircleShape,
        color = Color(0xCC101526),
        shadowElevation = 8.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                Icons.Filled.PlayArrow,
                contentDescription = "پخش پلی\u200cلیست",
                modifier = Modifier.size((size * 0.55f).dp),
                tint = Color.White
            )
        }
    }
}

@Composable
private fun PlaylistArtwork(data: PlaylistCardData, modifier: Modifier) {
    // Blank URLs are dropped before the empty check, so a list made only of blanks falls back to
    // the title text.
    val posterUrls = data.posterUrls.filter { it.isNotBlank() }
    Box(
        modifier = modifier.background(
            Brush.linearGradient(
                listOf(Color(0xFF29133D), Color(0xFF101B31))
            )
        ),
        contentAlignment = Alignment.TopStart
    ) {
        if (posterUrls.isNotEmpty()) {
            // Only the first usable poster is shown. The cache key joins the uid with index 0, so
            // different playlists do not share a cached image.
            MovieBoxImage(
                stableKey = "playlist-card-${data.uid}-0",
                title = "تصویر ${data.title}",
                modifier = Modifier.fillMaxSize(),
                remoteUrl = posterUrls.first()
            )
        } else {
            // The fallback shows the first two characters of the title in upper case, for example
            // "jazz" gives "JA". An empty title gives empty text over the gradient.
            Text(
                data.title.take(2).uppercase(),
                modifier = Modifier.align(Alignment.Center),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Black
            )
        }
    }
}

@Composable
private fun RotatingPlaylistCopy(data: PlaylistCardData, modifier: Modifier = Modifier) {
    // Non-blank rotating texts come first. If there are none, the subtitle is used alone, and if
    // that is blank too the list is empty. The result is rebuilt only when either input changes.
    val copy = remember(data.rotatingTexts, data.subtitle) {
        data.rotatingTexts.filter { it.isNotBlank() }.ifEmpty {
            listOf(data.subtitle).filter { it.isNotBlank() }
        }
    }
    // The index resets to 0 whenever the uid or the lines change. A reused list slot therefore
    // starts at the first line, and the index cannot point past a shorter new list.
    var index by remember(data.uid, copy) { mutableIntStateOf(0) }
    // Cycles through the lines every three seconds when there is more than one.
    LaunchedEffect(data.uid, copy) {
        // With zero or one line there is nothing to rotate, so no timer loop is started.
        if (copy.size <= 1) return@LaunchedEffect
        while (true) {
            delay(3_000)
            // The modulo wraps the index, for example with 3 lines it goes 0, 1, 2, 0. The loop
            // ends only when the effect is cancelled by a key change or by leaving composition.
            index = (index + 1) % copy.size
        }
    }
    // getOrNull with orEmpty turns an empty list into an empty string instead of throwing. The new
    // line slides up from a full height below while the old one slides out upward, and both fade
    // over 360 ms.
    AnimatedContent(
        targetState = copy.getOrNull(index).orEmpty(),
        modifier = modifier,
        transitionSpec = {
            (slideInVertically(tween(360)) { it } + fadeIn(tween(360))) togetherWith
                (slideOutVertically(tween(360)) { -it } + fadeOut(tween(360)))
        },
        label = "playlist-copy-${data.uid}"
    ) { text ->
        Text(
            text = text,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun PlaylistFacepile(faces: List<PlaylistFace>, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // At most four faces are drawn. The box width is 30 dp plus 20 dp for each extra face: one
        // face gives 30, four give 90, and an empty list also gives 30 because of coerceAtLeast.
        val visible = faces.take(4)
        Box(
            modifier = Modifier
                .width((30 + ((visible.size - 1).coerceAtLeast(0) * 20)).dp)
                .height(32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Each 32 dp avatar is shifted 20 dp from the one before, so neighbours overlap by 12
            // dp. Later faces draw on top, and the border in the card colour separates them.
            visible.forEachIndexed { index, face ->
                PlaylistOwnerAvatar(
                    name = face.displayName,
                    avatarUrl = face.avatarUrl,
                    modifier = Modifier
                        .offset(x = (index * 20).dp)
                        .size(32.dp)
                        .border(2.dp, Color(0xFF0B111E), CircleShape)
                )
            }
        }
        Spacer(Modifier.width(7.dp))
        // The label text is fixed and does not depend on the faces or on how many there are.
        Text(
            "کاربران علاقه\u200cمند",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** The playlist's size as the cards show it, e.g. "۱۲ عنوان". */
private fun itemCountLabel(count: Int): String = "${count.toPersianDigits()} عنوان"

/**
 * The list card's row: artwork on the start side, then the title, the subtitle and the size, and
 * the play and more buttons for the callbacks that were given.
 */
@Composable
private fun ListPlaylistCardContent(
    data: PlaylistCardData,
    onMore: (() -> Unit)?,
    onPlay: (() -> Unit)?,
) {
    Row(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlaylistArtwork(data = data, modifier = Modifier.fillMaxHeight().width(72.dp).clip(RoundedCornerShape(12.dp)))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(data.title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.Bold)
            if (data.subtitle.isNotBlank()) {
                Text(data.subtitle, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (data.showItemCount) {
                Text(itemCountLabel(data.itemCount), style = MaterialTheme.typography.labelMedium)
            }
        }
        onPlay?.let { PlaylistPlayButton(it, size = 44) }
        onMore?.let { IconButton(onClick = it) { Icon(Icons.Default.MoreVert, contentDescription = "گزینه‌های بیشتر پلی‌لیست") } }
    }
}
