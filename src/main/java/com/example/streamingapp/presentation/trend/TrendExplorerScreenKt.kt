/*
 * Renders the trend explorer: a header showing the active filter scope, then a loading spinner, an
 * error or empty message, or a paged list of trend cards. State comes from the view model's state
 * flow, and every user action goes back to that view model: filter sheet visibility, applying
 * filters, retries and paging. Paging is driven by scroll position: a snapshot flow reports the
 * last visible index and the total item count, and the view model decides whether to fetch more.
 * Filter edits are held in a local draft inside the bottom sheet and reach the view model only
 * when Apply is pressed.
 */
package com.example.streamingapp.presentation.trend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.domain.trend.TrendContentType
import com.example.streamingapp.domain.trend.TrendEvidence
import com.example.streamingapp.domain.trend.TrendFacet
import com.example.streamingapp.domain.trend.TrendFilters
import com.example.streamingapp.domain.trend.TrendInsightItem
import com.example.streamingapp.domain.trend.TrendMode
import com.example.streamingapp.domain.trend.TrendSort
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicBackground
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.CinematicButtonStyle
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.CinematicShapeTokens

/**
 * Top-level screen; onMovieClick receives the tapped item's movie id.
 */
@Composable
fun TrendExplorerScreen(viewModel: TrendExplorerViewModel, onMovieClick: (String) -> Unit) {
    val state by viewModel.state.collectAsState()
    val scroll = rememberLazyListState()
    // The effect restarts only if the view model or list state instance changes; snapshotFlow
    // re-emits whenever the pair changes, so each scroll that reveals a new last index reports
    // once.
    LaunchedEffect(viewModel, scroll) {
        // With no visible items the index falls back to -1. The total includes the footer item
        // when it is shown, so maybeLoadMore sees one more item than there are cards.
        snapshotFlow { (scroll.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) to scroll.layoutInfo.totalItemsCount }
            .collect { (lastVisible, total) -> viewModel.onViewportChanged(lastVisible, total) }
    }
    CinematicBackground {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.trend_explorer_title), style = MaterialTheme.typography.headlineSmall)
                    Text(activeScope(state.filters), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                OutlinedButton(onClick = viewModel::showFilters, shape = RoundedCornerShape(CinematicShapeTokens.buttonRadius)) { Text(stringResource(R.string.trend_filters)) }
            }
            when {
                state.loading -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator() }
                // This branch is reached only when error is non-null, which is what the non-null
                // assertion relies on.
                state.error != null -> EmptyTrendState(message = state.error!!, onRetry = viewModel::refresh)
                state.items.isEmpty() -> EmptyTrendState(message = stringResource(R.string.trend_empty), onRetry = viewModel::refresh)
                else -> LazyColumn(state = scroll, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // LazyColumn keys must be unique, so two items sharing a movie id in one page
                    // set would make the list throw.
                    items(state.items, key = { it.movie.id }) { item -> TrendInsightCard(item = item) { onMovieClick(item.movie.id) } }
                    // The footer appears while more pages exist, while a page is loading, or after
                    // a page failed. Its button retries after a failure and otherwise requests the
                    // next page.
                    if (state.hasMore || state.loadingMore || state.loadMoreError != null) { item { LoadMoreFooter(state = state, onPrimary = { viewModel.loadMore() }) } }
                }
            }
        }
    }
    // The sheet sits outside the background column, so it overlays every state, including loading
    // and error.
    if (state.filtersVisible) TrendFilterSheet(filters = state.filters, countries = state.facets.countries, languages = state.facets.languages, genres = state.facets.genres, windows = state.facets.windows, onDismiss = viewModel::hideFilters, onApply = viewModel::applyFilters)
}

@Composable
internal fun TrendInsightCard(item: TrendInsightItem, onClick: () -> Unit) {
    // Per-card toggle for the evidence details; it starts collapsed.
    var expanded by remember { mutableStateOf(false) }
    CinematicCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, 12.dp) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // A blank poster URL falls back to the thumbnail URL, and the title is drawn when no
            // image loads.
            MovieBoxImage(item.movie.id, item.movie.title, Modifier.height(150.dp).weight(0.34f).clip(RoundedCornerShape(16.dp)), remoteUrl = item.movie.posterUrl.ifBlank { item.movie.thumbnailUrl })
            Column(Modifier.weight(0.66f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(item.movie.title, style = MaterialTheme.typography.titleMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                item.trend.globalRank?.let { Text(stringResource(R.string.trend_rank, it), style = MaterialTheme.typography.labelMedium) }
                // Only the first evidence entry becomes a chip; tapping it flips the expanded
                // section rather than opening the movie.
                item.evidence.firstOrNull()?.let { evidence -> AssistChip(onClick = { expanded = !expanded }, label = { TrendEvidenceChip(evidence) }) }
                // The score is shown as a clamped percentage, for example 0.873 shows 87.
                Text(stringResource(R.string.trend_popularity_score, scoreLabel(item.popularity.score)))
                // With no satisfaction data, an insufficient-data note replaces the satisfaction
                // score.
                item.satisfaction?.let { Text(stringResource(R.string.trend_satisfaction_score, scoreLabel(it.score))) } ?: Text(stringResource(R.string.trend_insufficient_data), color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (expanded) {
                    Text(stringResource(R.string.trend_why), style = MaterialTheme.typography.labelLarge)
                    // Every evidence code is listed here, including the first one already shown in
                    // the chip.
                    item.evidence.forEach { Text("• ${stringResource(trendEvidenceString(it.code))}", style = MaterialTheme.typography.bodySmall) }
                    // The completion fraction is truncated to a whole percent, so 0.456 shows 45.
                    item.satisfaction?.completionRate?.let { Text(stringResource(R.string.trend_completion_rate, (it * 100).toInt())) }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TrendFilterSheet(
    filters: TrendFilters,
    countries: List<TrendFacet>,
    languages: List<String>,
    genres: List<TrendFacet>,
    windows: List<String>,
    onDismiss: () -> Unit,
    onApply: (TrendFilters) -> Unit
) {
    // The draft is re-seeded whenever the incoming filters change, so edits made before an apply
    // from elsewhere are discarded.
    val draft = remember(filters) { mutableStateOf(filters) }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = CinematicPalette.surface) {
        LazyColumn(Modifier.fillMaxWidth(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item { Text(stringResource(R.string.trend_filters), style = MaterialTheme.typography.titleLarge) }
            // Any mode other than GLOBAL_FILTER is labelled as scoped.
            item { FilterOptions(stringResource(R.string.trend_mode_title), TrendMode.entries, draft.value.mode, { stringResource(if (it == TrendMode.GLOBAL_FILTER) R.string.trend_mode_global else R.string.trend_mode_scoped) }) { draft.value = draft.value.copy(mode = it) } }
            item { FilterOptions(stringResource(R.string.trend_sort_title), TrendSort.entries, draft.value.sort, { sortTitle(it) }) { draft.value = draft.value.copy(sort = it) } }
            // Window values are shown exactly as received from the facets.
            item { FilterOptions(stringResource(R.string.trend_time_window), windows, draft.value.window, { it }) { draft.value = draft.value.copy(window = it) } }
            // The content-type row appears only in scoped mode. Switching the draft back to global
            // leaves the previously chosen contentType in the draft untouched.
            if (draft.value.mode == TrendMode.SCOPED_TREND) item { FilterOptions(stringResource(R.string.trend_content_type), listOf(TrendContentType.ALL, TrendContentType.MOVIE, TrendContentType.SERIES), draft.value.contentType, { stringResource(if (it == TrendContentType.MOVIE) R.string.trend_movies else if (it == TrendContentType.SERIES) R.string.trend_series else R.string.trend_all_content) }) { draft.value = draft.value.copy(contentType = it) } }
            item { FacetOptions(stringResource(R.string.trend_country), countries, draft.value.productionCountry) { draft.value = draft.value.copy(productionCountry = it) } }
            // A blank entry is prepended and labelled with the "all" string. Selecting it stores
            // null, and a null language maps back to that blank entry for highlighting.
            item { FilterOptions(stringResource(R.string.trend_language), listOf("") + languages, draft.value.originalLanguage.orEmpty(), { it.ifBlank { stringResource(R.string.trend_all) } }) { draft.value = draft.value.copy(originalLanguage = it.ifBlank { null }) } }
            item { FacetOptions(stringResource(R.string.trend_genre), genres, draft.value.genre) { draft.value = draft.value.copy(genre = it) } }
            // Clear only resets the draft to default filters; nothing reaches the view model until
            // Apply sends the draft. Neither button closes the sheet itself.
            item { Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) { CinematicButton(stringResource(R.string.trend_clear_filters), modifier = Modifier.weight(1f), style = CinematicButtonStyle.Secondary, onClick = { draft.value = TrendFilters() }); CinematicButton(stringResource(R.string.common_apply), modifier = Modifier.weight(1f), style = CinematicButtonStyle.Primary, onClick = { onApply(draft.value) }) } }
        }
    }
}

/**
 * Generic single-choice chip row. A chip is highlighted by equality with selected, so when
 * selected is not in values no chip is marked.
 */
@Composable
internal fun <T> FilterOptions(title: String, values: List<T>, selected: T, label: @Composable (T) -> String, onSelect: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(values) { value ->
                FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label(value)) })
            }
        }
    }
}

@Composable
internal fun FacetOptions(title: String, values: List<TrendFacet>, selectedId: String?, onSelect: (String?) -> Unit) {
    val allLabel = stringResource(R.string.trend_all)
    // A synthetic facet whose blank id stands for "all" is placed first.
    val options = listOf(TrendFacet("", allLabel)) + values
    // A null or unknown selectedId falls back to that first option. For example, a genre id
    // missing from the current facets highlights "all".
    val selected = options.firstOrNull { it.id == selectedId } ?: options.first()
    // The blank id is turned back into null, so choosing "all" clears that filter.
    FilterOptions(title, options, selected, { it.title }) { onSelect(it.id.ifBlank { null }) }
}

/**
 * Footer of the trend list: a spinner while a page loads, otherwise the load-more button, with the
 * failure text above it after a failed page.
 */
@Composable
private fun LoadMoreFooter(state: TrendExplorerState, onPrimary: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        if (state.loadingMore) {
            CircularProgressIndicator()
        } else {
            state.loadMoreError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            CinematicButton(stringResource(if (state.loadMoreError != null) R.string.trend_retry else R.string.trend_load_more), onClick = onPrimary)
        }
    }
}

/** The chip label of an evidence entry: its localized description. */
@Composable
private fun TrendEvidenceChip(evidence: TrendEvidence) {
    Text(stringResource(trendEvidenceString(evidence.code)), maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * Shared by both the error and empty branches; in each case retry calls the view model's retry.
 */
@Composable
private fun EmptyTrendState(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message)
        CinematicButton(stringResource(R.string.trend_retry), onClick = onRetry)
    }
}

/**
 * Builds the header subtitle from the filters, dropping null parts and joining the rest with
 * bullets. For example, global mode with window "7d" and genre "drama" gives "<global> • 7d •
 * <genre>: drama". Country, language and genre are shown by their raw values, not by facet labels.
 */
@Composable
private fun activeScope(filters: TrendFilters): String = listOf(
    stringResource(if (filters.mode == TrendMode.GLOBAL_FILTER) R.string.trend_mode_global else R.string.trend_mode_scoped),
    filters.window,
    if (filters.contentType != TrendContentType.ALL) stringResource(if (filters.contentType == TrendContentType.MOVIE) R.string.trend_movies else R.string.trend_series) else null,
    filters.productionCountry?.let { "${stringResource(R.string.trend_country)}: $it" },
    filters.originalLanguage?.let { "${stringResource(R.string.trend_language)}: $it" },
    filters.genre?.let { "${stringResource(R.string.trend_genre)}: $it" }
).filterNotNull().joinToString(" • ")

/**
 * The when must cover every TrendSort entry, so adding an entry will not compile until it gets a
 * label here.
 */
@Composable
internal fun sortTitle(sort: TrendSort): String = stringResource(when (sort) {
    TrendSort.TREND -> R.string.trend_sort_trend
    TrendSort.POPULARITY -> R.string.trend_sort_popularity
    TrendSort.SATISFACTION -> R.string.trend_sort_satisfaction
    TrendSort.TREND_QUALITY -> R.string.trend_sort_quality
})

/**
 * Clamps to 0..1 before scaling, so 1.4 shows 100 and a negative score shows 0; the result is
 * truncated, not rounded.
 */
private fun scoreLabel(score: Double): Int = (score.coerceIn(0.0, 1.0) * 100).toInt()

/**
 * Maps evidence codes to string resources by exact, case-sensitive match; any other code gets the
 * generic unknown-evidence text. LOW_SATISFACTION_CONFIDENCE reuses the insufficient-data string
 * shown on cards.
 */
fun trendEvidenceString(code: String): Int = when (code) {
    "PLAY_VELOCITY_SPIKE" -> R.string.trend_evidence_play_velocity
    "BASELINE_BREAKOUT" -> R.string.trend_evidence_baseline
    "UNIQUE_VIEWER_SURGE" -> R.string.trend_evidence_viewers
    "COMPLETION_LIFT" -> R.string.trend_evidence_completion
    "REWATCH_LIFT" -> R.string.trend_evidence_rewatch
    "LIKE_RATE_LIFT" -> R.string.trend_evidence_likes
    "DOWNLOAD_SURGE" -> R.string.trend_evidence_downloads
    "SAVE_ACCELERATION" -> R.string.trend_evidence_saves
    "DETAIL_INTEREST_SURGE" -> R.string.trend_evidence_detail_interest
    "RECOMMENDATION_CLICK_SURGE" -> R.string.trend_evidence_clicks
    "LOW_SATISFACTION_CONFIDENCE" -> R.string.trend_insufficient_data
    else -> R.string.trend_evidence_unknown
}
