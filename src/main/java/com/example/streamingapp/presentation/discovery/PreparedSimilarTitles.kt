/*
 * Renders a horizontal row of similar titles under a bold header and a smaller subtitle. The row
 * comes either from prepared similar-title data or from a plain list of movies.
 * CanonicalSimilarTitlesSection picks the source and hands prepared data to
 * PreparedSimilarTitlesSection. That section chooses which prepared list to show and passes it to
 * SimilarRow, which draws cards and asks for more items as the user scrolls near the end.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.PreparedSimilarTitles
import com.example.streamingapp.domain.discovery.SimilarTitleItem
import com.example.streamingapp.domain.model.Movie
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun PreparedSimilarTitlesSection(
    titles: PreparedSimilarTitles,
    onOpenContent: (ContentReference) -> Unit,
    modifier: Modifier = Modifier,
    hasMore: Boolean = false,
    onLoadMore: () -> Unit = {}
) {
    // The personalized list wins whenever it has items; the generic list is used only when
    // personalized is empty. So both lists are never shown together.
    val personalized = titles.personalized.ifEmpty { titles.generic }
    // With both lists empty, the section emits nothing, not even the header.
    if (personalized.isEmpty()) return
    Column(modifier.fillMaxWidth().testTag("prepared-similar-titles")) {
        Text("فیلم‌های مشابه", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("انتخاب‌هایی نزدیک به این فیلم", modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        SimilarRow(personalized, onOpenContent, hasMore, onLoadMore)
    }
}

@Composable
fun CanonicalSimilarTitlesSection(
    titles: PreparedSimilarTitles,
    fallback: List<Movie>,
    onOpenContent: (ContentReference) -> Unit,
    onOpenFallback: (String) -> Unit,
    modifier: Modifier = Modifier,
    hasMore: Boolean = false,
    onLoadMore: () -> Unit = {}
) {
    // Prepared data of either kind takes priority over the fallback movies, and modifier and
    // paging arguments pass straight through. The fallback row below has no load-more handling.
    if (titles.generic.isNotEmpty() || titles.personalized.isNotEmpty()) {
        PreparedSimilarTitlesSection(titles, onOpenContent, modifier, hasMore, onLoadMore)
        return
    }
    if (fallback.isEmpty()) return
    Column(modifier.fillMaxWidth().testTag("canonical-similar-titles")) {
        Text("فیلم‌های مشابه", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("انتخاب‌هایی نزدیک به این فیلم", modifier = Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The key joins type and id, so two movies sharing an id but differing in type stay
            // distinct items.
            items(fallback, key = { "${it.type}:${it.id}" }) {
                CinematicSimilarCard(it.id, it.title, it.posterUrl, it.releaseYear, onClick = { onOpenFallback(it.id) })
            }
        }
    }
}

@Composable
private fun SimilarRow(
    list: List<SimilarTitleItem>,
    onOpenContent: (ContentReference) -> Unit,
    hasMore: Boolean,
    onLoadMore: () -> Unit
) {
    // An empty list emits no row and starts no paging effect.
    if (list.isEmpty()) return
    val state = rememberLazyListState()
    // Request more items once the last visible item is within two of the end.
    LaunchedEffect(state, list.size, hasMore) {
        // The effect restarts when list size or hasMore changes, and each fresh collector emits
        // the current index at once. Before any item is laid out the index defaults to 0. With 10
        // items, lastIndex is 9, so onLoadMore fires once the last visible index reaches 7.
        snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .distinctUntilChanged().collect { last ->
                if (hasMore && last >= list.lastIndex - 2) onLoadMore()
            }
    }
    LazyRow(
        state = state,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keying by contentKey keeps each card's identity stable when load-more appends items; the
        // same key builds the test tag.
        items(list, key = { it.item.content.contentKey }) {
            // Clicking a card passes its whole content reference rather than the uid shown as the
            // first argument.
            CinematicSimilarCard(
                it.item.content.analysisTitleUid,
                it.item.title,
                it.item.posterUrl,
                it.item.releaseYear,
                { onOpenContent(it.item.content) },
                Modifier.testTag("similar-${it.item.content.contentKey}"),
                localImageKey = it.item.imageKey
            )
        }
    }
}
