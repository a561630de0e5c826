/*
 * Draws one home-screen section as a header (title, badge, subtitle, optional see-all button and
 * explanation) above a horizontal rail whose item type depends on the section's display style.
 * Both rail builders key items with stableHomeKey, build impression data with presentation, and
 * append a shared status item while loading or after a load error. All three styles share one
 * remembered list state, and a single effect watches it to request more items near the end. In the
 * explainable-cards style, tapping reject only records the item's key; the reason sheet then
 * resolves that key back to an item before calling onReject.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.DisplayStyle
import com.example.streamingapp.domain.model.HomeSection
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.RejectReason
import com.example.streamingapp.presentation.editorial.editorialRailWidth
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker
import com.example.streamingapp.presentation.telemetry.RecommendationPresentation
import com.example.streamingapp.presentation.telemetry.trackRecommendationImpression

/**
 * Loading is driven by the caller. This composable asks for more items only through onLoadMore,
 * and it gates the request on canLoadMore, loadingMore and loadMoreError, which the caller must
 * keep current.
 */
@Composable
fun HomeSectionView(
    section: HomeSection,
    onMovieClick: (RecommendationItem) -> Unit,
    onPlay: (RecommendationItem) -> Unit,
    onLike: (RecommendationItem) -> Unit,
    onReject: (RecommendationItem, RejectReason) -> Unit,
    onMoreLikeThis: (RecommendationItem) -> Unit,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onSeeAll: ((HomeSection) -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    loadingMore: Boolean = false,
    loadMoreError: Boolean = false,
    canLoadMore: Boolean = false,
    modifier: Modifier = Modifier
) {
    // One list state is used by whichever style is active, so the end-of-rail effect below watches
    // the same rail in every case.
    val railState = rememberLazyListState()
    // The effect is long-lived, so it reads the latest callback through this holder instead of
    // capturing the first lambda it saw.
    val currentOnLoadMore = rememberUpdatedState(onLoadMore)
    // This folds the three flags into one value. A request is allowed only when more items exist
    // and no load is running or has failed, so a failed load stays blocked until the caller clears
    // the error.
    val canLoadMoreState = rememberUpdatedState(
        canLoadMore && !loadingMore && !loadMoreError
    )
    // The effect is keyed on whether a callback exists, not on its identity. It restarts only when
    // load-more is switched on or off, and it ends at once when it is off.
    LaunchedEffect(railState, onLoadMore != null) {
        if (currentOnLoadMore.value == null) return@LaunchedEffect
        // snapshotFlow emits only when this triple changes. A request therefore fires on a change
        // in scrolling, in the last visible index or in the item count, not on a change to
        // canLoadMoreState alone.
        snapshotFlow {
            Triple(
                railState.isScrollInProgress,
                railState.layoutInfo.visibleItemsInfo.lastOrNull()?.index,
                railState.layoutInfo.totalItemsCount
            )
        }.collect { (isScrolling, lastVisibleIndex, totalItems) ->
            if (canLoadMoreState.value &&
                !isScrolling &&
                lastVisibleIndex != null &&
                lastVisibleIndex >= totalItems - 2 &&
                totalItems > 0
            ) {
                // This fires once scrolling stops with one of the last two items visible. For
                // example, with 20 items it fires when index 18 or 19 is last visible. A zero item
                // count or no visible items never fires.
                currentOnLoadMore.value?.invoke()
            }
        }
    }
    BoxWithConstraints(modifier = modifier) {
        // The rail item width comes from the measured container width and the user's font scale
        // and is turned into dp. That is why the header and rails sit inside BoxWithConstraints.
        val railItemWidth = editorialRailWidth(
            viewportDp = maxWidth.value,
            fontScale = LocalDensity.current.fontScale,
            columns = 4
        ).dp

        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = section.title,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The plain "published" badge is not shown.
                    section.badge
                        ?.takeIf { it != "منتشرشده" }
                        ?.let { badge ->
                            Text(badge, fontSize = 10.sp, color = MaterialTheme.colorScheme.primary)
                        }
                    section.subtitle?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                // The see-all button needs both the section flag and a handler. A missing handler
                // hides it even when the section enables it.
                if (section.seeAllEnabled && onSeeAll != null) {
                    TextButton(onClick = { onSeeAll(section) }) {
                        Text(
                            text = stringResource(R.string.all),
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }
            }

            section.explanation?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 4.dp)
                )
            }

            // POSTER_ROW and CAROUSEL build the same poster rail. Only EXPLAINABLE_CARDS adds
            // per-item actions and the reject flow.
            when (section.displayStyle) {
                DisplayStyle.POSTER_ROW -> {
                    LazyRow(
                        state = railState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        posterRailItems(
                            section = section,
                            loadingMore = loadingMore,
                            loadMoreError = loadMoreError,
                            railItemWidth = railItemWidth,
                            presentationContext = presentationContext,
                            impressionTracker = impressionTracker,
                            onImpression = onImpression,
                            onMovieClick = onMovieClick,
                            currentOnLoadMore = currentOnLoadMore
                        )
                    }
                }
                DisplayStyle.EXPLAINABLE_CARDS -> {
                    // This holds the stable key of the card whose reject was tapped, or null when
                    // no sheet is open. It is remembered inside this branch, so it is dropped if
                    // the section's display style changes.
                    val rejectingId = remember { mutableStateOf<String?>(null) }
                    LazyRow(
                        state = railState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        recommendationRailItems(
                            section = section,
                            loadingMore = loadingMore,
                            loadMoreError = loadMoreError,
                            railItemWidth = railItemWidth,
                            presentationContext = presentationContext,
                            impressionTracker = impressionTracker,
                            onImpression = onImpression,
                            onMovieClick = onMovieClick,
                            onPlay = onPlay,
                            onLike = onLike,
                            onMoreLikeThis = onMoreLikeThis,
                            rejectingId = rejectingId,
                            currentOnLoadMore = currentOnLoadMore
                        )
                    }
                    // The sheet looks up the item by key in the current section items. If the item
                    // is gone, onReject is skipped, but the pending key is still cleared so the
                    // sheet closes.
                    if (rejectingId.value != null) {
                        RejectReasonSheet(
                            onSelect = { reason ->
                                val item = section.items.firstOrNull { stableHomeKey(it, section.id) == rejectingId.value }
                                if (item != null) onReject(item, reason)
                                rejectingId.value = null
                            },
                            onCancel = { rejectingId.value = null }
                        )
                    }
                }
                DisplayStyle.CAROUSEL -> {
                    LazyRow(
                        state = railState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        posterRailItems(
                            section = section,
                            loadingMore = loadingMore,
                            loadMoreError = loadMoreError,
                            railItemWidth = railItemWidth,
                            presentationContext = presentationContext,
                            impressionTracker = impressionTracker,
                            onImpression = onImpression,
                            onMovieClick = onMovieClick,
                            currentOnLoadMore = currentOnLoadMore
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * This adds one poster card per section item, each carrying impression tracking and a click
 * handler. A status item follows when a load is running or has failed.
 */
private fun LazyListScope.posterRailItems(
    section: HomeSection,
    loadingMore: Boolean,
    loadMoreError: Boolean,
    railItemWidth: Dp,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onMovieClick: (RecommendationItem) -> Unit,
    currentOnLoadMore: State<(() -> Unit)?>
) {
    // Keys must be unique within the rail, because LazyRow rejects duplicate keys at runtime. The
    // section-id prefix from stableHomeKey also keeps them apart from the status item's key.
    items(
        count = section.items.size,
        key = { index -> stableHomeKey(section.items[index], section.id) },
        contentType = { "poster" }
    ) { index ->
        val item = section.items[index]
        // Each call passes the screen's presentation context as the surface and the section id as
        // the context.
        val presentation = presentation(item, presentationContext, section.id)
        SimpleMovieCard(
            movie = item.movie,
            modifier = Modifier
                .width(railItemWidth)
                .trackRecommendationImpression(
                    presentation = presentation,
                    tracker = impressionTracker,
                    onQualified = { onImpression(item, presentation.surface, presentation.presentationContext) }
                ),
            subtitle = section.explanation,
            onClick = { onMovieClick(item) }
        )
    }
    // The status item is counted in totalItemsCount, but while it is present canLoadMoreState is
    // false, so the end-of-rail check cannot fire because of it.
    if (loadingMore || loadMoreError) {
        item(key = "rail-status-${section.id}", contentType = "rail-status") {
            RailStatusItem(loadingMore = loadingMore, currentOnLoadMore = currentOnLoadMore)
        }
    }
}

/**
 * This matches posterRailItems, but it renders recommendation cards with play, like, reject and
 * more-like-this actions. Reject is routed through rejectingId rather than calling the reject
 * handler directly.
 */
private fun LazyListScope.recommendationRailItems(
    section: HomeSection,
    loadingMore: Boolean,
    loadMoreError: Boolean,
    railItemWidth: Dp,
    presentationContext: String,
    impressionTracker: RecommendationImpressionTracker,
    onImpression: (RecommendationItem, String, String) -> Unit,
    onMovieClick: (RecommendationItem) -> Unit,
    onPlay: (RecommendationItem) -> Unit,
    onLike: (RecommendationItem) -> Unit,
    onMoreLikeThis: (RecommendationItem) -> Unit,
    rejectingId: MutableState<String?>,
    currentOnLoadMore: State<(() -> Unit)?>
) {
    items(
        count = section.items.size,
        key = { index -> stableHomeKey(section.items[index], section.id) },
        contentType = { "recommendation" }
    ) { index ->
        val item = section.items[index]
        val presentation = presentation(item, presentationContext, section.id)
        // Reject stores the item's stable key, not the item itself. The sheet in HomeSectionView
        // later looks up the item in section.items by that key.
        RecommendationCard(item = item, modifier = Modifier
            .width(railItemWidth)
            .trackRecommendationImpression(
                presentation = presentation,
                tracker = impressionTracker,
                onQualified = { onImpression(item, presentation.surface, presentation.presentationContext) }
            ),
            onDetails = { onMovieClick(item) },
            onPlay = { onPlay(item) },
            onLike = { onLike(item) },
            onReject = { rejectingId.value = stableHomeKey(item, section.id) },
            onMoreLikeThis = { onMoreLikeThis(item) })
    }
    if (loadingMore || loadMoreError) {
        item(key = "rail-status-${section.id}", contentType = "rail-status") {
            RailStatusItem(loadingMore = loadingMore, currentOnLoadMore = currentOnLoadMore)
        }
    }
}

/**
 * Without a non-blank recommendation id, the identity falls back to the surface plus the movie id and
 * recommendationId stays null. For example, surface "home" and movie "42" give the identity "home:42".
 * The request id is the attribution's and may be null.
 */
private fun presentation(
    item: RecommendationItem,
    surface: String,
    context: String
): RecommendationPresentation {
    val fallbackId = "$surface:${item.movie.id}"
    return RecommendationPresentation(
        identity = item.attribution?.recommendationId?.takeIf { it.isNotBlank() } ?: fallbackId,
        recommendationId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() },
        requestId = item.attribution?.requestId,
        surface = surface,
        presentationContext = context
    )
}

/**
 * The key prefers a non-blank recommendation id and otherwise uses the movie id, prefixed with the
 * section id. For example, section "trending" with no attribution and movie "42" gives
 * "trending:42". The same movie can then appear in two sections without their keys colliding.
 */
private fun stableHomeKey(item: RecommendationItem, sectionId: String): String {
    val stableId = item.attribution?.recommendationId?.takeIf { it.isNotBlank() }
        ?: item.movie.id
    return "$sectionId:$stableId"
}
