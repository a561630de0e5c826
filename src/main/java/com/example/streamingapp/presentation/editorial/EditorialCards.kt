/*
 * Renders editorial playlist content as a card and shows a spoiler-aware preview text.
 * EditorialPlaylistTemplate first needs a canonical playlist uid and a style resolved from the
 * variant. It then chooses a card by checking the featured flag, then a "_COMPACT" suffix, then
 * the style. PreviewText shows the teaser only when spoiler is "NONE" and a spoiler notice
 * otherwise.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.PlaylistEditorialStyle
import com.example.streamingapp.data.editorial.playlistEditorialStyle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.editorialPreviewArtwork
import com.example.streamingapp.presentation.components.MovieBoxImage
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.data.editorial.EditorialStoryTitle
import com.example.streamingapp.data.editorial.visiblePreviewNote
import com.example.streamingapp.presentation.theme.CinematicPalette
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.LayoutDirection
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.details.isPlaylistJourneyContinuation
import com.example.streamingapp.presentation.details.playlistJourneyPreviewSize
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.example.streamingapp.data.editorial.EditorialMedia
import com.example.streamingapp.presentation.theme.toPersianDigits

// Playlist template that picks a card layout from the editorial variant, and a short
// preview text that hides the teaser when the content carries spoilers.

@Composable
fun EditorialPlaylistTemplate(
    content: EditorialContent,
    variant: String,
    cardWidth: Dp,
    onPlaylist: (String) -> Unit,
    onItemClick: (String) -> Unit = {},
    featured: Boolean = false
) {
    // Nothing is drawn without a canonical uid, because every card's open action calls onPlaylist
    // with it.
    val canonicalUid = content.canonicalPlaylistUid ?: return
    // A variant that resolves to no style also draws nothing.
    val style = playlistEditorialStyle(variant) ?: return
    val open = { onPlaylist(canonicalUid) }
    when {
        // Featured is checked first, so a featured "X_COMPACT" variant still gets the spotlight
        // card.
        featured -> PlaylistSpotlightCard(content, true, onOpen = open)
        // The suffix wins over the style. A "..._COMPACT" variant gets the mini card, with its
        // resolved style passed in.
        variant.endsWith("_COMPACT") -> PlaylistReferenceMiniCard(content, style, open)
        else -> when (style) {
            PlaylistEditorialStyle.SPOTLIGHT -> PlaylistSpotlightCard(content, onOpen = open)
            PlaylistEditorialStyle.STORY -> PlaylistStoryCard(content, open, onItemClick)
            PlaylistEditorialStyle.MOSAIC -> PlaylistMosaicCard(content, open)
            PlaylistEditorialStyle.JOURNEY -> PlaylistJourneyCard(content, open, onItemClick)
            PlaylistEditorialStyle.COMPACT -> PlaylistCompactCard(content, cardWidth, open)
        }
    }
}

@Composable
internal fun PreviewText(content: EditorialContent, maxLines: Int = 3) {
    // The match is exact, so any value other than "NONE", such as "none" or an unknown one, hides
    // the teaser.
    if (content.spoiler == "NONE") {
        Text(
            text = content.teaser,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall.copy(lineHeight = 19.sp, fontSize = 12.sp)
        )
    } else {
        // Only "FULL" takes the first label, and every other non-NONE value takes the second. The
        // notice has no line limit.
        val label = if (content.spoiler == "FULL") "اسپویل" else "اسپویل محدود"
        Text(
            text = "حاوی $label؛ جزئیات با تأیید شما نمایش داده می‌شود.",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/*
 * Renders editorial artwork and cards. Artwork sends playlist content to the composed playlist
 * cover and everything else to a single preview image. PosterPeeks builds a strip of clipped
 * posters through Poster. PlaylistSpotlightCard puts the playlist cover inside a pausable,
 * full-width card whose play state controls the cover animation.
 */
@Composable
internal fun Artwork(
    content: EditorialContent,
    modifier: Modifier = Modifier,
) {
    // Playlists get their composed cover instead of a single preview image.
    if (content.kind == "PLAYLIST") {
        EditorialPlaylistArtwork(content, modifier)
        // Returning here keeps a playlist from also drawing the single preview image below.
        return
    }
    // The first argument joins uid and revision, so two revisions of the same content give
    // different values.
    MovieBoxImage(
        "editorial-${content.uid}-${content.revision}",
        "تصویر ${content.title}",
        modifier,
        remoteUrl = editorialPreviewArtwork(content),
    )
}

@Composable
internal fun Poster(
    title: EditorialTitle,
    modifier: Modifier = Modifier,
) {
    // The title's uid is passed unchanged as the first argument, and the rounded clip is added
    // after any caller modifiers.
    MovieBoxImage(
        title.uid,
        "پوستر ${title.title}",
        modifier.clip(RoundedCornerShape(10.dp)),
        remoteUrl = title.posterUrl,
    )
}

@Composable
internal fun PosterPeeks(content: EditorialContent) {
    ReferenceArtworkRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the first few titles are shown as a peek strip.
        for (title in content.catalogTitles.take(4)) {
            Poster(
                title,
                Modifier
                    .width(58.dp)
                    .height(82.dp),
            )
        }
    }
}

@Composable
private fun PlaylistSpotlightCard(
    content: EditorialContent,
    animateCover: Boolean = false,
    onOpen: () -> Unit,
) {
    PausablePlaylistCard(
        content.uid,
        animateCover,
        onOpen,
    ) { paused ->
        EditorialCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            onClick = onOpen,
        ) {
            // The cover animates only when animateCover is requested and the card is not paused.
            EditorialPlaylistArtwork(
                content,
                Modifier.fillMaxWidth(),
                PlaylistCoverLocation.EDITORIAL_SELECTION,
                !(animateCover && !paused),
            )
        }
    }
}

/*
 * Renders a playlist-style editorial card from one EditorialContent: a heading, preview text, a
 * numbered list of story rows, then a play-all button. Rows come from the content's story preview
 * or, when that is empty, from at most four playlist items. Tapping a row reports its title uid
 * through onTitleClick, and the button calls onViewAll.
 */
// Playlist story card: a title, a preview, up to a list of story rows and a button.
@Composable
private fun PlaylistStoryCard(
    content: EditorialContent,
    onViewAll: () -> Unit,
    onTitleClick: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(content.title, fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 23.sp)
            PreviewText(content)
            // Without a story preview, fall back to the first playlist items.
            val storyItems = content.storyPreview.ifEmpty {
                // When playlist is null, orEmpty yields no rows, so only the heading, preview and
                // button show. With six playlist items, take(4) gives four rows. Every fallback
                // row is marked available, so only a null resolved title can disable its click.
                content.playlist?.items.orEmpty().take(4).map { EditorialStoryTitle(content.title(it.titleUid), note = it.note, spoiler = it.spoiler, available = true) }
            }
            storyItems.forEachIndexed { index, item ->
                ReferenceArtworkRow(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable(enabled = item.available && item.title != null) { item.title?.let { onTitleClick(it.uid) } },
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The placeholder box has the poster's 64 by 88 size, so rows without a title
                    // keep the same height and text alignment.
                    if (item.title != null) Poster(item.title, Modifier.size(64.dp, 88.dp)) else Box(Modifier.size(64.dp, 88.dp).background(CinematicPalette.elevated, RoundedCornerShape(10.dp)))
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Numbering is one-based from the list position, so the first row reads
                        // "1.". A null title shows the fixed fallback label instead.
                        Text("${index + 1}. ${item.title?.title ?: "عنوان در دسترس نیست"}", fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        val visibleNote = visiblePreviewNote(item.note, item.spoiler)
                        // A null from visiblePreviewNote drops the note line entirely rather than
                        // rendering empty text.
                        if (visibleNote != null) {
                            Text(visibleNote, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 19.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                // The divider follows every row, including the last one before the button.
                HorizontalDivider(thickness = 0.5.dp, color = EditorialOutline.copy(alpha = 0.6f))
            }
            TextButton(onClick = onViewAll) { Text("پخش کل فهرست", fontWeight = FontWeight.Bold) }
        }
    }
}

/*
 * Renders a tappable playlist card that stacks a bold title, a poster mosaic, preview text and a
 * full-width reference row. The mosaic places posters by their position in the title list and
 * leaves drawing each one to the caller. The same onOpen callback goes to both the card click and
 * the row content.
 */
@Composable
private fun PlaylistMosaicCard(
    content: EditorialContent,
    onOpen: () -> Unit,
) {
    EditorialCard(
        modifier = mosaicFloatingReveal(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        ),
        onClick = onOpen,
        12.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = content.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp,
            )
            // The mosaic sets each poster's size through the modifier it passes in, and the poster
            // adds the clip after that sizing.
            PlaylistMosaicArtwork(
                titles = content.catalogTitles,
            ) { title, posterModifier ->
                Poster(title, posterModifier)
            }
            PreviewText(content)
            ReferenceArtworkRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                content = referenceArtworkRowContent(content, onOpen),
            )
        }
    }
}

// The first title takes the large slot; up to three following titles stack in a column beside it.
@Composable
fun <T> PlaylistMosaicArtwork(
    titles: List<T>,
    poster: @Composable (T, Modifier) -> Unit,
) {
    ReferenceArtworkRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(290.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With an empty list no hero is drawn, but the column below still takes its third of the
        // width.
        titles.firstOrNull()?.let { heroTitle ->
            poster(
                heroTitle,
                Modifier
                    .weight(2f)
                    .fillMaxHeight(),
            )
        }
        // Weights 2 and 1 split the width left after the 8dp gap, so the hero gets two thirds and
        // this column gets one third.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each side poster has weight 1, so they share the height equally: three posters get
            // (290 − 2×8) / 3 ≈ 91dp each, and two get (290 − 8) / 2 = 141dp each; titles after
            // the fourth are never shown.
            titles.drop(1).take(3).forEach { title ->
                poster(
                    title,
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                )
            }
        }
    }
}

/*
 * Renders an editorial playlist as a vertical "journey" card: a header, a numbered list of titles
 * joined by a vertical connector line, and a full-width button. Playlist items are first narrowed
 * to those whose title can be looked up in the content, then cut to a preview length. Each row
 * works out whether it is first, last or a faded continuation row from its index, and reads its
 * own watch state. Taps on continuation rows and on the button call onClick, and taps on any other
 * row call onTitleClick with that title's uid.
 */
@Composable
private fun PlaylistJourneyCard(
    content: EditorialContent,
    onClick: () -> Unit,
    onTitleClick: (String) -> Unit
) {
    // فقط آیتم‌هایی که title دارند در فهرست می‌آیند
    val validItems = content.playlist?.items?.filter {
        // A null playlist or null item list gives an empty list, so the card then shows only the
        // header, preview text and button.
        content.title(it.titleUid) != null
    } ?: emptyList()

    // The preview length is derived from the count of valid items, and take never returns more
    // than the list holds, so an oversized result is harmless.
    val previewItems = validItems.take(playlistJourneyPreviewSize(validItems.size))
    // firstIndex and lastIndex come from these indices and are null when the preview is empty, so
    // no row is then flagged as first or last.
    val renderableIndices = previewItems.indices.filter { idx ->
        content.title(previewItems[idx].titleUid) != null
    }
    val firstIndex = renderableIndices.firstOrNull()
    val lastIndex = renderableIndices.lastOrNull()

    // The colour is resolved here during composition because MaterialTheme cannot be read inside
    // the drawBehind lambda, which captures this value.
    val lineAlphaColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The 10dp spacing separates the header, preview text, row list and button.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                content.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 23.sp
            )
            PreviewText(content)
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // idx is the position in the preview list and drives the visible number, the first
                // and last checks and the continuation check.
                previewItems.forEachIndexed { idx, item ->
                    // اگر title جا افتاده باشد، رد میکنیم
                    val title = content.title(item.titleUid) ?: return@forEachIndexed

                    // find returns the first state with a matching uid, so later duplicates are
                    // ignored; null means the row shows as not completed with no progress.
                    val state = content.watchStates.find { it.titleUid == title.uid }
                    val isFirst = firstIndex == idx
                    val isLast = lastIndex == idx
                    // The same value serves as the row's bottom padding and as the connector gap,
                    // so the last row gets no trailing space below the list.
                    val connectorTop = if (isLast) 0.dp else 10.dp
                    // The check gets the full valid count rather than the preview count, so it can
                    // take into account items that lie beyond the preview.
                    val showContinuationFade = isPlaylistJourneyContinuation(
                        idx,
                        validItems.size
                    )
                    ReferenceArtworkRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min)
                            .then(
                                if (showContinuationFade) {
                                    // Offscreen compositing is required so that DstIn blends only
                                    // against this row's own pixels; the row keeps up to 55% of
                                    // its opacity at the top and fades to fully transparent at the
                                    // bottom.
                                    Modifier
                                        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                                        .drawWithContent {
                                            drawContent()
                                            drawRect(
                                                brush = Brush.verticalGradient(
                                                    colors = listOf(
                                                        Color.Black.copy(alpha = 0.55f),
                                                        Color.Transparent
                                                    )
                                                ),
                                                blendMode = BlendMode.DstIn
                                            )
                                        }
                                } else {
                                    Modifier
                                }
                            )
                            .drawBehind {
                                // The connector is drawn before padding is applied, so size.height
                                // includes the bottom gap and the line can reach the next row; a
                                // null result means this row draws no line.
                                journeyConnectorBounds(
                                    size.height,
                                    connectorTop.toPx(),
                                    isFirst,
                                    isLast
                                )?.let { (startY, endY) ->
                                    val x = if (layoutDirection == LayoutDirection.Rtl)
                                        // In RTL the x position is mirrored from the right edge.
                                        // 14dp is the horizontal centre of the 28dp node box, so
                                        // the line passes through the numbered circle.
                                        size.width - 14.dp.toPx()
                                    else
                                        14.dp.toPx()
                                    drawLine(
                                        color = lineAlphaColor,
                                        start = Offset(x, startY),
                                        end = Offset(x, endY),
                                        strokeWidth = 1.dp.toPx()
                                    )
                                }
                            }
                            .padding(bottom = connectorTop)
                            .clickable {
                                // A faded continuation row acts like the button and never opens
                                // that single title.
                                if (showContinuationFade) onClick() else onTitleClick(title.uid)
                            },
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 82dp height gives the row a minimum height, so the connector spans a
                        // predictable distance between nodes.
                        Box(
                            modifier = Modifier.width(28.dp).height(82.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // spot node
                            Surface(
                                modifier = Modifier.size(24.dp),
                                shape = RoundedCornerShape(50),
                                color = if (state?.completed == true) MaterialTheme.colorScheme.primary else EditorialInk,
                                border = BorderStroke(1.dp, if (state?.completed == true) MaterialTheme.colorScheme.primary else EditorialOutline)
                            ) {
                                Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                    // The label is 1-based, so preview index 0 shows as 1.
                                    Text("${idx + 1}", style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                        // The poster has a fixed 52×76dp size, so rows line up whatever the
                        // artwork is.
                        Poster(title, Modifier.size(width = 52.dp, height = 76.dp))
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                            val stableLabel = catalogTitleLabel(
                                title.uid,
                                title.title
                            )
                            // The row shows the label from catalogTitleLabel rather than the raw
                            // title, clipped to two lines.
                            Text(stableLabel, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 2)
                            title.year?.let {
                                Text(it.toString(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            }
                            if (title.genres.isNotEmpty()) {
                                // Only the first two genres are shown, joined by a middle dot, for
                                // example "Drama · Crime".
                                Text(
                                    title.genres.take(2).joinToString(" · ") { it.title },
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 11.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                            // Completion takes precedence over progress, so a finished title never
                            // shows a resume time.
                            if (state?.completed == true) {
                                Text("تماشا شده", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                            } else if ((state?.progressSeconds ?: 0L) > 0L) {
                                state?.season?.let { se ->
                                    val ep = state?.episode
                                    // The season line appears only when a season is set, and a
                                    // missing episode is shown as a dash.
                                    Text("فصل $se · قسمت ${ep ?: "—"}", style = MaterialTheme.typography.labelSmall)
                                }
                                val seconds = state!!.progressSeconds
                                // Seconds are split into minutes and zero-padded seconds with no
                                // hour rollover: 754 gives 12:34, 65 gives 1:05, and 3700 gives
                                // 61:40.
                                Text("ادامه از ${seconds/60}:${(seconds%60).toString().padStart(2,'0')}", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        // The trailing badge is filled with the primary colour and shows a check
                        // when completed; otherwise it is transparent with a chevron.
                        Surface(
                            modifier = Modifier.size(22.dp),
                            shape = RoundedCornerShape(50),
                            color = if (state?.completed == true) MaterialTheme.colorScheme.primary else Color.Transparent,
                            border = BorderStroke(1.dp, EditorialOutline)
                        ) {
                            Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                                // Both icons pass a null content description, so accessibility
                                // services do not announce them.
                                if (state?.completed == true) Icon(Icons.Default.Check, null, tint = Color.Black, modifier = Modifier.size(11.dp)) else Icon(Icons.Default.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(12.dp))
                            }
                        }
                    }
                }
            }
            // The button calls the same onClick as continuation rows, so both lead to the same
            // action.
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(8.dp))
                Text("افزودن به کتابخانه")
            }
        }
    }
}

/*
 * Renders editorial content as clickable cards: a compact playlist poster, a static comparison
 * card, and a video comparison card that falls back to the static one. Missing poster, item count
 * or preview asset values get fallbacks, and a click helper chooses between opening the detail
 * view and playing a title.
 */
/**
 * When the playlist has missing items, a title tap opens the detail view instead of playing, so
 * playback only starts for complete playlists; otherwise the title's uid goes to onPlayTitle.
 */
private fun onPlaylistJourneyTitleClick(
    playlistHasMissingItems: Boolean,
    onOpenDetail: () -> Unit,
    onPlayTitle: (String) -> Unit,
    title: EditorialTitle,
) {
    if (playlistHasMissingItems) {
        onOpenDetail()
    } else {
        onPlayTitle(title.uid)
    }
}

@Composable
private fun PlaylistCompactCard(
    content: EditorialContent,
    width: Dp,
    onOpenDetail: () -> Unit,
) {
    // With no playlist the count shows 0; the poster comes from the first catalog title, or from
    // the editorial preview artwork when that yields none.
    CompactPlaylistPoster(
        uid = content.uid,
        title = content.title,
        count = content.playlist?.totalItems ?: 0,
        cover = content.catalogTitles.firstOrNull()?.posterUrl ?: editorialPreviewArtwork(content),
        onOpen = onOpenDetail,
        modifier = Modifier.width(width),
    )
}

@Composable
fun ComparisonCard(
    content: EditorialContent,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    onOpen: () -> Unit,
) {
    EditorialCard(onClick = onOpen, modifier = modifier) {
        ReferenceArtworkFrame(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (compact) 216.dp else 250.dp),
            content = { comparisonCardOverlay(compact, onOpen, content) },
        )
    }
}

@Composable
internal fun ComparisonVideoCard(
    content: EditorialContent,
    modifier: Modifier,
    onOpen: () -> Unit,
) {
    // The asset is used only if its MIME type starts with "video/" and spoiler equals "NONE"; a
    // missing asset or a failed check leaves video null.
    val video = content.asset(content.previewVideoUid)
        ?.takeIf { it.mime.startsWith("video/") && content.spoiler == "NONE" }
    // Without a spoiler-free video preview, show the static comparison card instead.
    if (video == null) {
        // The fallback gets the caller's modifier without fillMaxWidth, at the default non-compact
        // height.
        ComparisonCard(content, modifier, onOpen = onOpen)
        return
    }
    EditorialCard(onClick = onOpen, modifier = modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The 16:9 frame sits above the title and preview text.
            ReferenceArtworkFrame(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                content = { comparisonVideoArtwork(video) },
            )
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(content.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                PreviewText(content, 2)
            }
        }
    }
}

/*
 * Builds a fixed-width preview card for one editorial item. It puts the artwork in a full-width
 * frame, and adds a bold title under it only for short-form items. The caller's width and callback
 * both go straight to EditorialCard.
 */
@Composable
internal fun EditorialPreviewCard(content: EditorialContent, f: Dp, function: () -> Unit) {
    // Parameter f sets the whole card's width, and the artwork frame fills that same width.
    EditorialCard(Modifier.width(f), function) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Shorts get a taller artwork frame plus a title below it
            ReferenceArtworkFrame(
                Modifier
                    .fillMaxWidth()
                    .height(if (content.kind == "SHORT") 154.dp else 145.dp)
            ) { Artwork(content, Modifier.fillMaxSize()) }
            // This is an exact, case-sensitive match, so a kind of "short" gets the 145dp frame
            // and no title.
            if (content.kind == "SHORT") {
                // An 8dp inset on every side keeps the title off the frame and the card edges.
                Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Two lines at 18sp line height caps the title block at 36sp plus 16dp of
                    // padding, so short cards stay bounded in height.
                    Text(
                        content.title,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/** Lets a mosaic card rise and fade in once when it first appears. */
@Composable
private fun mosaicFloatingReveal(modifier: Modifier): Modifier {
    val reveal = remember { Animatable(0f) }
    LaunchedEffect(Unit) { reveal.animateTo(1f, tween(450)) }
    return modifier.graphicsLayer {
        alpha = reveal.value
        translationY = (1f - reveal.value) * 24.dp.toPx()
    }
}

/** The row under a mosaic: the playlist's title count and an arrow that opens it. */
private fun referenceArtworkRowContent(content: EditorialContent, onOpen: () -> Unit): @Composable RowScope.() -> Unit = {
    Text(
        "${(content.playlist?.totalItems ?: content.catalogTitles.size).toPersianDigits()} \u0639\u0646\u0648\u0627\u0646",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
    EditorialArrow(onOpen, content.title)
}

/** The two compared titles side by side under a shade, with the comparison's title and an arrow. */
@Composable
private fun BoxScope.comparisonCardOverlay(compact: Boolean, onOpen: () -> Unit, content: EditorialContent) {
    ReferenceArtworkRow(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        content.comparisonTitleUids.mapNotNull { content.title(it) }.take(2).forEach { side ->
            Poster(side, Modifier.weight(1f).fillMaxHeight())
        }
    }
    EditorialShade(Modifier.matchParentSize())
    Column(Modifier.align(Alignment.BottomStart).padding(12.dp).padding(end = 48.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(content.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = if (compact) 2 else 3, overflow = TextOverflow.Ellipsis)
        if (!compact) PreviewText(content, 2)
    }
    EditorialArrow(onOpen, content.title, Modifier.align(Alignment.BottomEnd), false)
}

/** The comparison's spoiler-free preview video, filling its frame. */
@Composable
private fun comparisonVideoArtwork(video: EditorialMedia) {
    EditorialVideo(video, Modifier.fillMaxSize())
}
