/*
 * Builds the discovery screen's card layouts in Jetpack Compose: a wide featured backdrop card, a
 * poster card that hands every callback to DiscoveryTitleCard, a fixed-size landscape card, a
 * paged mosaic of poster tiles added to a lazy list, and a line sparkline. Every card reports
 * impressions through trackDiscoveryImpression and takes its actions from a
 * DiscoveryCardCallbacks. The mosaic keeps no count of its own. The caller holds visibleCount and
 * must pass back whatever onChangeVisibleCount reports. nextMosaicVisibleCount and
 * previousMosaicVisibleCount compute those steps.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.domain.discovery.DiscoveryInteractionState
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.catalogTitleLabel
import com.example.streamingapp.presentation.components.moviePosterOutline
import com.example.streamingapp.presentation.components.moviePosterSurface
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Floor for how many mosaic items are shown: three fill the hero row and two start the first grid
 * row. discoveryMosaic never shows fewer, and the back button never goes below it.
 */
const val MOSAIC_INITIAL_COUNT = 5

/**
 * Step by which load-more grows the visible count and back shrinks it, so counts run 5, 15, 25 and
 * so on, with a last partial step capped at the list size.
 */
private const val MOSAIC_PAGE_SIZE = 10

@Composable
fun FeaturedDiscoveryCard(
    item: DiscoveryItem,
    callbacks: DiscoveryCardCallbacks,
    modifier: Modifier = Modifier,
) {
    val colors = LocalMovieBoxColors.current
    // The card itself has no onClick, so the title opens only through the button below, unlike the
    // compact card and mosaic tiles.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .trackDiscoveryImpression(item, callbacks.onImpression),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = moviePosterSurface),
        border = BorderStroke(0.5.dp, moviePosterOutline),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f),
            contentAlignment = Alignment.TopStart,
        ) {
            // The backdrop's identifier gets a "backdrop-" prefix, so it differs from the plain
            // analysisTitleUid that the poster images pass for the same title.
            MovieBoxImage(
                "backdrop-${item.content.analysisTitleUid}",
                "تصویر ${item.title}",
                Modifier.fillMaxSize(),
                localPath = item.backdropImageKey,
                remoteUrl = item.backdropUrl,
            )
            // Drawn after the image and before the text column, this gradient darkens the bottom
            // of the backdrop toward the theme background, so the bottom-aligned title stays
            // readable over any image.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                colors.background.copy(alpha = 0.94f),
                            ),
                        ),
                    ),
            )
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                Text(
                    text = catalogTitleLabel(item.content.publicContentUid, item.title),
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp,
                    lineHeight = 25.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The description line appears only when cardDescription returns non-null.
                // Otherwise the title is followed directly by the buttons.
                RecommendationInsightMapper.map(item.presentationEvidence())
                    .cardDescription()?.let {
                    Text(
                        text = stringResource(it.resourceId),
                        color = colors.onSurfaceVariant,
                        fontSize = 12.sp,
                        lineHeight = 19.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The filled button opens the title and the text button calls onWhy. These two
                    // are the card's only click targets.
                    Button(onClick = callbacks.onOpen) {
                        Text("مشاهده")
                    }
                    TextButton(onClick = callbacks.onWhy) {
                        Text("چرا این پیشنهاد؟")
                    }
                }
            }
        }
    }
}

@Composable
fun WindowPosterCard(
    item: DiscoveryItem,
    interaction: DiscoveryInteractionState,
    callbacks: DiscoveryCardCallbacks,
    modifier: Modifier = Modifier,
) {
    // Arguments are positional, so their order must match DiscoveryTitleCard's parameter list
    // exactly. Both boolean arguments are fixed to true for this card.
    DiscoveryTitleCard(
        item,
        interaction,
        true,
        callbacks.onOpen,
        callbacks.onLike,
        callbacks.onDislike,
        callbacks.onSave,
        callbacks.onSeen,
        callbacks.onWhy,
        callbacks.onImpression,
        modifier,
        true,
    )
}

@Composable
fun CompactLandscapeCard(
    item: DiscoveryItem,
    callbacks: DiscoveryCardCallbacks,
    modifier: Modifier = Modifier,
) {
    // Here the whole card is clickable and opens the title. The fixed 248 by 108 dp size suits a
    // horizontally scrolling row.
    Card(
        onClick = callbacks.onOpen,
        modifier = modifier
            .width(248.dp)
            .height(108.dp)
            .trackDiscoveryImpression(item, callbacks.onImpression),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = moviePosterSurface),
        border = BorderStroke(0.5.dp, moviePosterOutline),
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The poster takes a 72 dp strip at full card height. The text column's weight(1f)
            // gives it all the remaining width.
            MovieBoxImage(
                item.content.analysisTitleUid,
                "پوستر ${item.title}",
                Modifier
                    .width(72.dp)
                    .fillMaxSize(),
                localPath = item.imageKey,
                remoteUrl = item.posterUrl,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Text(
                    text = catalogTitleLabel(item.content.publicContentUid, item.title),
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                RecommendationInsightMapper.map(item.presentationEvidence())
                    .cardDescription()?.let {
                    Text(
                        text = stringResource(it.resourceId),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

fun LazyListScope.discoveryMosaic(
    items: List<DiscoveryItem>,
    visibleCount: Int,
    callbacks: (DiscoveryItem) -> DiscoveryCardCallbacks,
    onChangeVisibleCount: (Int) -> Unit,
    listState: LazyListState,
) {
    // A visibleCount below five is raised to five, and take stops at the list end. With 3 items
    // and visibleCount 5, only 3 are shown. An empty list adds no lazy items at all.
    val visibleItems = items.take(visibleCount.coerceAtLeast(MOSAIC_INITIAL_COUNT))
    if (visibleItems.isEmpty()) return
    item(key = "discovery-mosaic-hero") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(260.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The first item gets two thirds of the hero width. Items 1 and 2, when present, share
            // the right column equally; a missing one is simply skipped.
            MosaicTile(
                item = visibleItems[0],
                callbacks = callbacks(visibleItems[0]),
                modifier = Modifier.weight(2f).fillMaxSize(),
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                visibleItems.getOrNull(1)?.let {
                    MosaicTile(it, callbacks(it), Modifier.weight(1f).fillMaxWidth())
                }
                visibleItems.getOrNull(2)?.let {
                    MosaicTile(it, callbacks(it), Modifier.weight(1f).fillMaxWidth())
                }
            }
        }
    }
    // Grid rows start at the fourth item because the first three are used by the hero row.
    val gridItems = visibleItems.drop(3)
    val rowChunks = gridItems.chunked(3)
    // Keys use the row index. Rows before the last keep their contents when more items load, so
    // their keys stay stable.
    rowChunks.forEachIndexed { rowIndex, rowItems ->
        item(key = "discovery-mosaic-row-$rowIndex") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 6.dp, end = 16.dp)
                    .height(126.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                rowItems.forEach { item ->
                    MosaicTile(
                        item = item,
                        callbacks = callbacks(item),
                        modifier = Modifier.weight(1f).fillMaxSize(),
                    )
                }
                // Spacers pad a short last row so its tiles keep one-third width. For example, 10
                // visible items leave 7 for the grid: two full rows and one tile plus two spacers.
                repeat(3 - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
    // The controls key includes the visible count, so every page size gives the controls a new
    // key. The back handler finds the controls on screen by this exact key.
    val canLoadMore = visibleItems.size < items.size
    val canGoBack = visibleItems.size > MOSAIC_INITIAL_COUNT
    val controlsKey = "discovery-mosaic-controls-${visibleItems.size}"
    if (canLoadMore || canGoBack) {
        item(key = controlsKey) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Load-more passes the next page boundary from nextMosaicVisibleCount, capped at
                // items.size.
                if (canLoadMore) {
                    TextButton(onClick = {
                        onChangeVisibleCount(
                            nextMosaicVisibleCount(visibleItems.size, items.size),
                        )
                    }) {
                        Text("نمایش فیلم‌های بیشتر")
                    }
                }

                // Back keeps the viewport in place. At 15 visible, the grid's 12 items form 4
                // rows, and the previous count 5 keeps (5-1)/3 = 1 row, so 3 rows go. If the
                // controls are on screen at index k, the list is asked to put index k-3-1 at the
                // top. That is the last remaining row, just above where the controls will land.
                // The scroll is requested before the count changes. If the controls are not
                // visible, no scroll is requested.
                if (canGoBack) {
                    TextButton(onClick = {
                        val previousCount = previousMosaicVisibleCount(visibleItems.size)
                        // Grid rows that disappear once only previousCount items remain
                        val removedRows = rowChunks.size - (previousCount - 1) / 3
                        val controlsIndex = listState.layoutInfo.visibleItemsInfo
                            .firstOrNull { it.key == controlsKey }
                            ?.index
                        if (controlsIndex != null) {
                            listState.requestScrollToItem(
                                index = controlsIndex - removedRows - 1,
                                scrollOffset = 0,
                            )
                        }
                        onChangeVisibleCount(previousCount)
                    }) {
                        Text("نمایش موارد قبلی")
                    }
                }
            }
        }
    }
}

/**
 * Worked example: nextMosaicVisibleCount(5, 30) is 15, and nextMosaicVisibleCount(25, 30) is 30
 * because of the cap.
 */
internal fun nextMosaicVisibleCount(current: Int, total: Int): Int =
    minOf(total, current + MOSAIC_PAGE_SIZE)

/**
 * Returns the largest 5 + 10k that is strictly below current, and never less than 5. For example,
 * 15 gives (9/10)*10+5 = 5, 25 gives 15, 30 gives 25, and 5 stays 5 because the negative offset is
 * raised to 0.
 */
internal fun previousMosaicVisibleCount(current: Int): Int =
    (((current - MOSAIC_INITIAL_COUNT - 1).coerceAtLeast(0)) / MOSAIC_PAGE_SIZE) *
        MOSAIC_PAGE_SIZE +
        MOSAIC_INITIAL_COUNT

@Composable
private fun MosaicTile(
    item: DiscoveryItem,
    callbacks: DiscoveryCardCallbacks,
    modifier: Modifier,
) {
    val colors = LocalMovieBoxColors.current
    // clip comes before clickable, so the touch area and ripple follow the rounded corners. The
    // tile's size comes entirely from the modifier its mosaic row passes in.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = callbacks.onOpen)
            .trackDiscoveryImpression(item, callbacks.onImpression),
        contentAlignment = Alignment.TopStart,
    ) {
        MovieBoxImage(
            item.content.analysisTitleUid,
            "پوستر ${item.title}",
            Modifier.fillMaxSize(),
            localPath = item.imageKey,
            remoteUrl = item.posterUrl,
        )
        // This gradient ends at 0.78 alpha, lighter than the featured card's 0.94, and it keeps
        // the bottom-aligned title legible over the poster.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            colors.background.copy(alpha = 0.78f),
                        ),
                    ),
                ),
        )
        Text(
            text = catalogTitleLabel(item.content.publicContentUid, item.title),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp),
            color = colors.onSurface,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun InsightSparkline(
    values: List<Double>,
    modifier: Modifier = Modifier,
) {
    // Fewer than two points cannot form a line, so nothing is composed at all, not even an empty
    // Canvas.
    if (values.size < 2) return
    val accentColor = LocalMovieBoxColors.current.discoveryAccent
    // Points are spread evenly across the width. With 3 values on a 200 px canvas, x is 0, 100 and
    // 200. With a height of 40 px, a value of 0.25 sits at y = 40 * 0.75 = 30.
    Canvas(modifier) {
        // Values are clamped to 0..1; higher values are drawn closer to the top
        val points = values.mapIndexed { index, value ->
            Offset(
                index * size.width / values.lastIndex.coerceAtLeast(1),
                size.height * (1f - value.toFloat().coerceIn(0f, 1f)),
            )
        }
        // The path starts at the first point and joins each later point in order. It is stroked
        // rather than filled, so it draws an open polyline.
        val path = Path().apply {
            moveTo(points.first().x, points.first().y)
            points.drop(1).forEach { point -> lineTo(point.x, point.y) }
        }
        // The stroke width is converted from 2 dp at draw time, so the line keeps the same visual
        // thickness on any screen density.
        drawPath(path, color = accentColor, style = Stroke(width = 2.dp.toPx()))
    }
}
