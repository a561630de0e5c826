/*
 * Renders one editorial section as a header (title, optional browse button, subtitle) above a body
 * chosen by section kind and variant. The body is one of four things: a delegated film or social
 * source, a playlist template pager, stacked comparison cards, or a horizontal preview rail with
 * an optional load-more tile. The chat access policy's posts/reels flag filters out whole sections
 * and individual items before anything is drawn. A rail width is derived once from the measured
 * width and font scale and shared by the playlist templates, the compact pager and the preview
 * cards.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection
import com.example.streamingapp.data.editorial.PlaylistEditorialStyle
import com.example.streamingapp.data.editorial.playlistEditorialStyle
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.discovery.playlistTemplateBrowseUid
import com.example.streamingapp.presentation.discovery.standardPlaylistTemplateTitle
import kotlin.collections.emptyList

/**
 * Picks the card layout for an editorial section and lays out its title,
 * subtitle, and item rail or playlist pager.
 */
@Composable
fun EditorialSectionCards(
    section: EditorialSection,
    onContent: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onShort: (String) -> Unit,
    modifier: Modifier = Modifier,
    onBrowse: (String) -> Unit = {},
    onSocialProfile: (String) -> Unit = {},
    onSocialReview: (String) -> Unit = {},
    playlistSources: List<EditorialSection> = emptyList(),
    playlistRepository: EditorialRepository? = null,
    showAll: Boolean = true,
    showTitle: Boolean = true,
    showPageIndicators: Boolean = true,
    onLoadMore: (() -> Unit)? = null,
    loadingMore: Boolean = false,
) {
    val postsReelsEnabled = LocalChatAccessPolicy.current.postsReelsEnabled
    // When posts and reels are disabled, a section whose own kind is POST or SHORT is dropped
    // before any layout happens.
    if (!postsReelsEnabled && section.kind in setOf("POST", "SHORT")) return
    // With the flag on, every item is kept; with it off, POST and SHORT items are removed. Only
    // the default rail reads this list; the comparison branches iterate section.items directly.
    val visibleItems = section.items.filter { postsReelsEnabled || it.kind !in setOf("POST", "SHORT") }
    // Hides a section that had items but lost all of them to the filter, unless more pages may
    // still arrive. For example, three SHORT items with hasMore false render nothing.
    if (!postsReelsEnabled && section.items.isNotEmpty() && visibleItems.isEmpty() && !section.pagination.hasMore) return
    when (section.kind) {
        "FILM_SCROLLER", "SOCIAL_PREVIEW" -> {
            // Film scroller and social preview sections return here, before the empty-items and
            // playlist-style checks below, so they are drawn even with no items.
            EditorialReusedSource(
                section,
                onTitle,
                onPlaylist,
                onSocialProfile,
                onSocialReview,
                onBrowse,
                modifier,
            )
            return
        }
    }
    // This checks the unfiltered list, so an empty section with hasMore still shows its header
    // and, in the rail, the load-more tile.
    if (section.items.isEmpty() && !section.pagination.hasMore) return
    val playlistStyle = playlistEditorialStyle(section.variant)
    // A playlist whose variant maps to no known style is not drawn at all.
    if (section.kind == "PLAYLIST" && playlistStyle == null) return
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // editorialRailWidth receives the measured maxWidth, the font scale and a per-row count,
        // and its result is used as dp.
        val standardRail = editorialRailWidth(maxWidth.value, LocalDensity.current.fontScale, 3).dp
        val comparisonRail = editorialRailWidth(maxWidth.value, LocalDensity.current.fontScale, 2).dp
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    val visibleTitle = when {
                        // On the DISCOVER surface, a STORY-styled playlist always shows this fixed
                        // title. Otherwise a standard template title for the uid takes precedence
                        // over the section's own title.
                        section.surface == "DISCOVER" && playlistStyle == PlaylistEditorialStyle.STORY -> "روایت سینما"
                        else -> standardPlaylistTemplateTitle(section.uid) ?: section.title
                    }
                    // A blank title draws no text; otherwise the weight lets the title fill the
                    // row, pushing the browse button to the end.
                    if (showTitle && visibleTitle.isNotBlank()) {
                        Text(visibleTitle, style = MaterialTheme.typography.titleSmall.copy(fontSize = 16.sp), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    }
                    // Browse appears only when showAll is set and the section is a playlist, has
                    // more pages, or is the home latest playlist.
                    if (showAll && (section.kind == "PLAYLIST" || section.pagination.hasMore || section.uid == "home_latest_playlist")) {
                        TextButton(onClick = {
                            onBrowse(
                                if (section.kind == "PLAYLIST" && section.uid != "home_latest_playlist") {
                                    // Playlists other than the home latest browse by a template
                                    // uid derived from the variant, falling back to the section
                                    // uid when there is none.
                                    playlistTemplateBrowseUid(section.variant) ?: section.uid
                                } else {
                                    section.uid
                                }
                            )
                        }) { Text("") }
                    }
                }
                // The subtitle is shown only when it is non-null and not blank.
                section.subtitle?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
            if (section.kind == "PLAYLIST") {
                val playlistPages = rememberPlaylistTemplatePages(section, playlistSources, playlistRepository)
                // Keyed on the request key and the item count, so the holder's effect restarts
                // when a new request starts or the page list changes size.
                LaunchedEffect(playlistPages.requestKey, playlistPages.items.size) { playlistPages.effect() }
                // Two or more pages use the auto-advancing pager; zero or one page is laid out
                // statically below.
                if (playlistPages.items.size > 1) {
                    val positionsUid = "editorial-playlist-pager-${section.uid}"
                    // The pager gets a rail width only for the COMPACT style and null otherwise.
                    // Page starts are reported to the holder through onPage.
                    AutoAdvancingPlaylistPager(
                        keys = playlistPages.items.map { it.uid },
                        tag = positionsUid,
                        pageWidth = standardRail.takeIf { playlistStyle == PlaylistEditorialStyle.COMPACT },
                        pagerKey = playlistPages.requestKey,
                        onSettled = playlistPages.onPage,
                        showPageCounter = showPageIndicators,
                        intervalMs = when (if (section.surface == "DISCOVER") playlistStyle else null) {
                            // A delay is chosen only on DISCOVER; elsewhere the style is swapped
                            // for null, so the 3,000 ms default applies. For example, a JOURNEY
                            // playlist on another surface advances every 3,000 ms, not 5,000.
                            PlaylistEditorialStyle.STORY -> 8_000L
                            PlaylistEditorialStyle.JOURNEY -> 5_000L
                            else -> 3_000L
                        },
                    ) { page ->
                        EditorialPlaylistTemplate(
                            playlistPages.items[page],
                            section.variant,
                            standardRail,
                            onPlaylist,
                            onTitle,
                            section.uid == "home_latest_playlist",
                        )
                    }
                } else {
                    // Each page is drawn in a column here; an empty list draws nothing.
                    playlistPages.items.forEach { content ->
                        EditorialPlaylistTemplate(content, section.variant, standardRail, onPlaylist, onTitle, section.uid == "home_latest_playlist")
                    }
                    // Static indicators always mark page 0. They appear only for a non-empty,
                    // non-COMPACT list when indicators are enabled, and they reuse the pager key
                    // string.
                    if (showPageIndicators && playlistPages.items.isNotEmpty() && playlistStyle != PlaylistEditorialStyle.COMPACT) {
                        PlaylistCarouselIndicators(
                            playlistPages.items.size,
                            0,
                            "editorial-playlist-pager-${section.uid}",
                        )
                    }
                }
                // A load error is shown as a button labelled with the message, and tapping it
                // calls the holder's retry.
                playlistPages.error?.let { error -> TextButton(onClick = playlistPages.retry) { Text(error) } }
            } else if (section.kind == "COMPARISON" && section.variant == "VS_SPOTLIGHT") {
                // VS_SPOTLIGHT comparisons stack one padded card per item vertically, each opening
                // its content by uid.
                section.items.forEach { item ->
                    ComparisonCard(
                        content = item,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        onOpen = { onContent(item.uid) },
                    )
                }
            } else if (section.kind == "COMPARISON" && section.variant == "VIDEO_COMPARISON") {
                // VIDEO_COMPARISON follows the same stacked layout with video cards.
                section.items.forEach { item ->
                    ComparisonVideoCard(item, Modifier.padding(horizontal = 16.dp)) { onContent(item.uid) }
                }
            } else {
                // Every other kind falls through to a horizontal rail of preview cards built from
                // the filtered items.
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each key joins the section uid and the item uid, so item uids must be unique
                    // within a section for LazyRow keys to stay distinct.
                    items(visibleItems.size, key = { "${section.uid}:${visibleItems[it].uid}" }) { index ->
                        EditorialPreviewCard(visibleItems[index], standardRail) { onContent(visibleItems[index].uid) }
                    }
                    // The load-more tile is appended only when a callback is supplied and the
                    // section reports more pages.
                    if (onLoadMore != null && section.pagination.hasMore) {
                        item(key = "load-more") {
                            // The tile is at least one card width wide, so it lines up with the
                            // preview cards.
                            Box(Modifier.widthIn(min = standardRail).padding(end = 4.dp), contentAlignment = Alignment.Center) {
                                // The button is disabled while loading, so repeated taps cannot
                                // fire onLoadMore again; a small spinner replaces the arrow until
                                // loading ends.
                                FilledTonalIconButton(enabled = !loadingMore, onClick = onLoadMore) {
                                    if (loadingMore) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                                    else Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = "Main.EditorialLoadMore")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
