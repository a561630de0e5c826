/*
 * Builds the playlist detail screen's visuals: a hero header, the per-title rows of a lazy list,
 * and small helpers for notes, menus and posters. The `variant` string from `SocialPlaylistDetail`
 * drives both the hero layout and the list layout, so the two must be called with the same value.
 * `showFullList` is owned by the caller and flipped through `onToggleList`. The mosaic and
 * carousel variants use it to switch between their compact layout and the regular list. Watch
 * states are matched to titles by `titleUid`.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialWatchState
import com.example.streamingapp.data.editorial.PlaylistCoverLocation
import com.example.streamingapp.data.editorial.playlistCoverAssets
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.domain.model.social.SocialTitleInteraction
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.editorial.PlaylistCoverArtwork
import com.example.streamingapp.presentation.editorial.PlaylistMosaicArtwork
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * Final stop of the hero's vertical gradient, so the bottom of the artwork fades fully into this
 * color behind the title text.
 */
private val PlaylistInk = Color(0xFF080B14)

/**
 * Chooses one of three headers: the reference header for "USER", a mosaic with text below it, or
 * cover artwork with a gradient and overlaid text, whose height depends on the variant.
 */
@Composable
internal fun PlaylistPresentationHero(
    playlist: SocialPlaylistDetail,
    variant: String,
    location: PlaylistCoverLocation = PlaylistCoverLocation.DETAIL
) {
    // The "USER" variant returns here, so none of the cover or spoiler logic below applies to it.
    if (variant == "USER") {
        PlaylistReferenceHeader(playlist)
        return
    }
    val metadata = playlist.editorialMetadata
    // Cover assets are used only when spoiler is exactly "NONE". Null metadata makes the
    // comparison false, giving an empty list, so `PlaylistCoverArtwork` relies on
    // `fallbackPosters` alone.
    val assets = if (metadata?.spoiler == "NONE") {
        playlistCoverAssets(metadata.cover, metadata.coverAssets)
    } else {
        emptyList()
    }
    // True only for the three listed cover modes with spoiler "NONE". A null metadata or cover
    // makes the mode null, which is not in the set.
    val covered = metadata?.cover?.mode in setOf("VIDEO", "SLIDES", "TITLE") &&
        metadata?.spoiler == "NONE"
    // The mosaic needs at least one item and no cover. For example, "POSTER_MOSAIC" with mode
    // "VIDEO" and spoiler "NONE" skips this branch and gets the 340 dp cover box instead.
    if (variant == "POSTER_MOSAIC" && playlist.items.isNotEmpty() && !covered) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 52.dp),
            verticalArrangement = Arrangement.Top
        ) {
            PlaylistMosaicArtwork(playlist.items) { item, modifier -> PlaylistGridPoster(item, modifier) }
            PlaylistHeroText(playlist)
        }
        return
    }
    // Box height in dp. Any variant not listed here, apart from "USER" which returned earlier,
    // gets the tallest value, 420.
    val height = when (variant) {
        "POSTER_MOSAIC" -> 340
        "WATCH_JOURNEY" -> 340
        "EDITORIAL_STORY" -> 300
        "COMPACT_PLAYLIST_CAROUSEL" -> 240
        else -> 420
    }
    Box(Modifier.fillMaxWidth().height(height.dp)) {
        // The owner key joins the playlist uid and the metadata revision, or 0 without metadata.
        // For example, uid "p1" at revision 3 gives "playlist-header-p1-3", so a new revision
        // yields a new key.
        PlaylistCoverArtwork(
            uid = "playlist-header-${playlist.playlistUid}-${metadata?.revision ?: 0}",
            title = playlist.title,
            media = assets,
            fallbackUrls = if (covered) {
                // A covered header falls back only to the banner, and a null `bannerUrl` leaves
                // this list empty. Otherwise item posters come first, then preview posters, with
                // `distinct` dropping repeats while keeping first-seen order.
                listOfNotNull(playlist.bannerUrl)
            } else {
                (
                    playlist.items.mapNotNull { it.posterUrl } +
                        playlist.posterPreviews.mapNotNull { it.posterUrl }
                    ).distinct()
            },
            modifier = Modifier.fillMaxSize(),
            location = location
        )
        // Declared after the artwork so it draws on top of it. It darkens toward the bottom, where
        // the text is aligned.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(
                        Color.Transparent,
                        PlaylistInk.copy(alpha = .20f),
                        PlaylistInk
                    )
                )
            )
        )
        // Pinned to the bottom-start corner, over the darkest part of the gradient.
        PlaylistHeroText(
            playlist,
            Modifier.align(Alignment.BottomStart).padding(horizontal = 18.dp)
        )
    }
}

/**
 * Title plus a subtitle line showing the item count and a visibility label.
 */
@Composable
private fun PlaylistHeroText(detail: SocialPlaylistDetail, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            detail.title,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Black
        )
        // The count comes from `pagination.totalItems`, not `items.size`, so it shows the full
        // total even when only part of the list is loaded. Any visibility other than "PRIVATE" or
        // "FOLLOWERS", including unknown values, gets the public label.
        Text(
            "${detail.pagination.totalItems.toPersianDigits()} عنوان · " +
                when (detail.visibility) {
                    "PRIVATE" -> "خصوصی"
                    "FOLLOWERS" -> "دنبال‌کننده‌ها"
                    else -> "عمومی"
                },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * Adds the playlist's entries to a lazy list. Mosaic and carousel show their compact layouts until
 * `showFullList` is true; every other case uses the indexed row list. Item keys depend on
 * `titleUid` being unique within the playlist.
 */
internal fun LazyListScope.playlistPresentationItems(
    playlist: SocialPlaylistDetail,
    variant: String,
    showFullList: Boolean,
    onToggleList: () -> Unit,
    watchStates: List<EditorialWatchState>,
    onTitle: (String) -> Unit,
    onPlay: (String) -> Unit,
    onRemove: (String) -> Unit,
    onWrite: (SocialTitleInteraction) -> Unit = {},
    onNote: (SocialTitleInteraction) -> Unit = {}
) {
    when {
        // Items are grouped into pairs, one lazy row per pair. For example, 5 items give 3 rows,
        // and the last row holds one item. Each row's key comes from its first item.
        variant == "POSTER_MOSAIC" && !showFullList -> {
            val rows = playlist.items.chunked(2)
            items(rows, key = { "mosaic-${it.first().titleUid}" }) { pair ->
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each card takes weight 1, so the two cards in a pair share the row width
                    // equally.
                    pair.forEach { item ->
                        Column(
                            Modifier.weight(1f).clickable { onTitle(item.titleUid) },
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            PlaylistGridPoster(
                                item,
                                Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(2f / 3f)
                            )
                            // `minLines = 2` keeps cards in a row the same height when one title
                            // is short.
                            Text(
                                catalogTitleLabel(item.titleUid, item.title),
                                fontWeight = FontWeight.Bold,
                                maxLines = 2,
                                minLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            item.year?.let {
                                Text(
                                    it.toPersianDigits(),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // Renders nothing when the item has no editorial note.
                            PlaylistNoteLink(item, onNote)
                        }
                    }
                    // A lone last item would otherwise stretch across the whole row. The weighted
                    // spacer keeps it at half width.
                    if (pair.size == 1) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        // The whole carousel is a single lazy-list item containing its own horizontal `LazyRow`.
        variant == "COMPACT_PLAYLIST_CAROUSEL" && !showFullList -> item(key = "playlist-title-carousel") {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(
                    playlist.items,
                    key = { it.titleUid }
                ) { item ->
                    with(PlaylistItemsContent(playlist.items, onTitle, onNote)) { Content(playlist.items.indexOf(item)) }
                }
            }
        }

        else -> itemsIndexed(
            playlist.items,
            key = { _, title -> title.titleUid }
        ) { index, item ->
            val userNote = when {
                // A note exists only for "USER". The item's own `creatorNote` wins; otherwise the
                // first creator post about the same title is used, and only if its body is not
                // blank.
                variant != "USER" -> null
                !item.creatorNote.isNullOrBlank() -> item.creatorNote
                else -> playlist.creatorPosts
                    .firstOrNull { it.title?.titleUid == item.titleUid }
                    ?.body
                    ?.takeIf(String::isNotBlank)
            }
            // A title with a note is drawn as a writing card instead of the regular row, and the
            // return skips the watch-state lookup below.
            if (userNote != null) {
                UserPlaylistTitleWritingCard(
                    item = item,
                    note = userNote,
                    onOpenTitle = { onTitle(item.titleUid) },
                    onWatch = { onPlay(item.titleUid) },
                    menu = { PlaylistOwnerMenuContent(playlist, item, onWrite, onRemove).Content() }
                )
                return@itemsIndexed
            }
            // Linear search per item. The state is null when the title has no watch state.
            val state = watchStates.firstOrNull { it.titleUid == item.titleUid }
            // "USER" rows are forced right-to-left; other variants keep the surrounding direction.
            CompositionLocalProvider(
                LocalLayoutDirection provides if (variant == "USER") {
                    LayoutDirection.Rtl
                } else {
                    LocalLayoutDirection.current
                }
            ) {
                PlaylistItemSurface(
                variant,
                onTitle,
                item,
                state,
                onPlay,
                playlist,
                onWrite,
                onRemove,
                index,
                onNote = onNote
                )()
            }
        }
    }
    // The toggle is appended after the items for both compact variants whatever `showFullList` is,
    // so the user can switch back from the full list.
    if (variant == "POSTER_MOSAIC" || variant == "COMPACT_PLAYLIST_CAROUSEL") {
        item(key = "playlist-complete-list") {
            OutlinedButton(
                onClick = onToggleList,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            ) { playlistToggleLabel(showFullList) }
        }
    }
}

/**
 * Shows a small note button only when `editorialNote` has text. Tapping it passes the whole item
 * to `onNote`.
 */
@Composable
internal fun PlaylistNoteLink(
    item: SocialTitleInteraction,
    onNote: (SocialTitleInteraction) -> Unit
) {
    if (item.editorialNote.isNullOrBlank()) {
        return
    }
    TextButton(
        onClick = { onNote(item) },
        contentPadding = PaddingValues(0.dp)
    ) {
        Icon(
            Icons.Outlined.AutoStories,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(5.dp))
        Text("یادداشت", style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Overflow menu for a title. Both actions close the menu before running their callback.
 */
@Composable
internal fun OwnedPlaylistTitleMenu(
    title: String,
    onWrite: () -> Unit,
    onRemove: () -> Unit
) {
    // Menu open state lives only in this composable, remembered across recompositions, and starts
    // closed.
    var open by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        IconButton({ open = true }) {
            Icon(Icons.Outlined.MoreVert, contentDescription = "گزینه‌های $title")
        }
        DropdownMenu(open, { open = false }) {
            DropdownMenuItem(
                text = { Text("نوشتن یادداشت") },
                leadingIcon = {
                    Icon(Icons.Outlined.EditNote, contentDescription = null)
                },
                onClick = {
                    open = false
                    onWrite()
                }
            )
            DropdownMenuItem(
                text = { Text("حذف از فهرست") },
                leadingIcon = { Icon(Icons.Outlined.Delete, contentDescription = null) },
                onClick = {
                    open = false
                    onRemove()
                }
            )
        }
    }
}

/**
 * Fills whatever box the modifier gives it, cropping the image to rounded corners. Its placeholder
 * key matches `DetailPoster`'s for the same title.
 */
@Composable
private fun PlaylistGridPoster(item: SocialTitleInteraction, modifier: Modifier) {
    MovieBoxImage(
        stableKey = "detail-poster-${item.titleUid}",
        title = "پوستر ${item.title}",
        modifier = modifier.clip(RoundedCornerShape(10.dp)),
        remoteUrl = item.posterUrl,
        scale = ContentScale.Crop
    )
}

/**
 * Centers a poster that takes the full available height and gets its width from a 2:3 ratio.
 * `ContentScale.Fit` shows the whole image, unlike the cropped grid poster.
 */
@Composable
internal fun DetailPoster(item: SocialTitleInteraction, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        MovieBoxImage(
            stableKey = "detail-poster-${item.titleUid}",
            title = "پوستر ${item.title}",
            remoteUrl = item.posterUrl,
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(2f / 3f, matchHeightConstraintsFirst = true)
                .clip(RoundedCornerShape(12.dp)),
            scale = ContentScale.Fit
        )
    }
}

/** A title of a user's playlist with the owner's writing about it, beside its poster, and the owner's menu. */
@Composable
private fun UserPlaylistTitleWritingCard(
    item: SocialTitleInteraction,
    note: String,
    onOpenTitle: () -> Unit,
    onWatch: () -> Unit,
    menu: @Composable () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(catalogTitleLabel(item.titleUid, item.title), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            menu()
        }
        val style = MaterialTheme.typography.bodyMedium
        val measurer = rememberTextMeasurer()
        val density = LocalDensity.current
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            with(UserPlaylistTitleWritingCardBoxContent(density, note, style, measurer, onOpenTitle, item, onWatch)) { Content() }
        }
    }
}

/** The label of the compact layouts' switch to the full list and back. */
@Composable
private fun playlistToggleLabel(showFullList: Boolean) {
    Text(if (showFullList) "نمایش فشرده" else "فهرست کامل")
}
