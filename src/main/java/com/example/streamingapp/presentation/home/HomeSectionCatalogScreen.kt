/*
 * Renders one home section as a three-column lazy grid of header, controls, item cards and a
 * status row, and adds a filter dialog and the poster card used for its items. Paging is driven by
 * scrolling: a snapshot flow watches the grid layout and calls onMore when the final status row
 * becomes visible. Sort and filter changes come back to the screen through a new state, which
 * resets the scroll to the top. The poster reads the user's interaction to style watched and liked
 * items, and its actions are disabled while busy.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.HomeSectionFilters
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.domain.model.VideoScoreState
import com.example.streamingapp.presentation.components.MovieBoxImage
import java.util.Locale

/**
 * Accent for watched posters, used by the glow, the border and the seen icon tint.
 */
private val sectionPurple = Color(0xFFAA54FF)

private val sectionBackground = Color(0xFF070A19)

/**
 * The keys of sortOptions are the ids passed to onSort and the values are the visible labels;
 * linkedMapOf keeps them in the order they are listed. card renders each recommendation cell.
 */
@Composable
fun HomeSectionCatalogScreen(state: HomeSectionCatalogState, onSort: (String) -> Unit, onFilters: (HomeSectionFilters) -> Unit, onMore: () -> Unit, onRetry: () -> Unit, sortOptions: Map<String, String> = linkedMapOf("rank" to "ترتیب پیشنهادها", "popular" to "محبوب‌ترین", "downloads" to "بیشترین دانلود", "rating" to "بیشترین امتیاز",             "newest" to "جدیدترین"), card: @Composable (RecommendationItem) -> Unit) {
    // Passed into SectionControls, which opens and closes the sort menu through it.
    val sortExpanded = remember { mutableStateOf(false) }
    val filtersVisible = remember { mutableStateOf(false) }
    val listState = rememberLazyGridState()
    // The paging effect below runs once per grid state, so it reads the newest state and onMore
    // through these holders instead of restarting.
    val currentState = rememberUpdatedState(state)
    val currentMore = rememberUpdatedState(onMore)
    // Requests the next page once the end of the grid becomes visible.
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the pair changes, so onMore fires once per new layout end.
        // The grid always holds header, controls and status, so with 10 items total is 13 and
        // paging starts when index 12, the status row, is visible. It never starts before data
        // exists.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index.orEmptyIndex() to listState.layoutInfo.totalItemsCount }
            .collect { (lastVisible, total) -> if (total > 0 && lastVisible >= total - 1 && currentState.value.data != null) currentMore.value() }
    }
    // Keys compare by equality, so the scroll jumps to the top only when the sort or the filters
    // differ. It also runs once on the first composition.
    LaunchedEffect(state.sort, state.filters) { listState.scrollToItem(0) }
    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize().background(sectionBackground), state = listState, contentPadding = PaddingValues(start = 8.dp, end = 8.dp, bottom = 28.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        item(key = "header", span = { GridItemSpan(maxLineSpan) }) { HomeSectionHeader(state) }
        item(key = "controls", span = { GridItemSpan(maxLineSpan) }) { SectionControls(state, sortExpanded, sortOptions, onSort) { filtersVisible.value = true } }
        // Keys must be unique in a lazy grid. The type prefix lets a movie and a series with the
        // same id both appear.
        items(state.data?.items ?: emptyList(), key = { it.movie.type + ":" + it.movie.id }) { item -> card(item) }
        item(key = "status", span = { GridItemSpan(maxLineSpan) }) { HomeSectionStatus(state, onMore, onRetry) }
    }
    // The dialog sits outside the grid. Applying closes it before onFilters runs, and its draft
    // state is dropped each time it closes.
    if (filtersVisible.value) {
        SectionBrowseFilters(state.filters, { filtersVisible.value = false }) { filtersVisible.value = false; onFilters(it) }
    }
}

/**
 * Maps an empty layout to -1, which can never satisfy the paging check while total is above zero.
 */
private fun Int?.orEmptyIndex(): Int = this ?: -1

@Composable
fun HomeSectionPoster(movie: Movie, interaction: UserMovieInteraction?, busy: Boolean, onOpen: () -> Unit, onLike: () -> Unit, onSeen: () -> Unit) {
    // A non-null seenAnswer decides. The watch-time check applies only when it is null, and a
    // missing interaction counts as unwatched.
    val watched = interaction?.seenAnswer ?: (interaction?.videoTime?.isWatched == true)
    val liked = interaction?.score == VideoScoreState.LIKED
    // Falls back to persianTitle, or to empty text when both are missing.
    val title = movie.title.ifBlank { movie.persianTitle.orEmpty() }
    val shape = RoundedCornerShape(11.dp)
    // The shadow comes before the clip and uses clip = false, so the glow of a watched poster
    // draws outside the rounded shape. Watched posters also get a thicker accent border.
    Column(modifier = Modifier.fillMaxWidth().shadow(if (watched) 7.dp else 0.dp, shape, clip = false, ambientColor = sectionPurple, spotColor = sectionPurple).clip(shape).background(Color(0xFF111425)).border(if (watched) 1.5.dp else 0.7.dp, if (watched) sectionPurple else Color(0xFF42485D), shape), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // A double tap only ever likes. It does nothing while busy or when the item is already
        // liked. A blank posterUrl falls back to thumbnailUrl.
        MovieBoxImage(movie.id, "جزئیات " + title, Modifier.fillMaxWidth().aspectRatio(0.88f).combinedClickable(onClick = onOpen, onDoubleClick = { if (!busy && !liked) onLike() }), remoteUrl = movie.posterUrl.takeIf { it.isNotBlank() } ?: movie.thumbnailUrl, scale = ContentScale.Crop)
        // Forced right-to-left, so the title fills the right side and the seen toggle sits at the
        // left end in every locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 3.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(title, Modifier.weight(1f), color = Color.White, fontSize = 10.sp, lineHeight = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Right)
                SectionTinyAction(if (watched) Icons.Outlined.Visibility else Icons.Outlined.VisibilityOff, "دیده‌ام: " + title, watched, sectionPurple, busy, onSeen)
            }
        }
        // Forced left-to-right, so the rating, the comment count and the like button keep this
        // order in every locale.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 3.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("IMDb", Modifier.clip(RoundedCornerShape(2.dp)).background(Color(0xFFF6C800)).padding(horizontal = 2.dp, vertical = 1.dp), color = Color.Black, fontSize = 6.sp, fontWeight = FontWeight.Black)
                    // Locale.US keeps a dot as the decimal mark, for example 7.25 shows as 7.3 (or
                    // 7.2, depending on rounding).
                    Text(String.format(Locale.US, "%.1f", movie.imdbRating), color = Color.White, fontSize = 8.sp)
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(1.dp)) { Icon(Icons.Outlined.ChatBubbleOutline, contentDescription = null, modifier = Modifier.size(10.dp), tint = Color.White); Text(sectionCommentCount(movie.commentsCount ?: 0), color = Color.White, fontSize = 7.sp) }
                // Unlike a double tap, this button calls onLike in both the liked and the unliked
                // state.
                SectionTinyAction(if (liked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder, "لایک: " + title, liked, Color(0xFFFF53AB), busy, onLike)
            }
        }
    }
}

/**
 * Counts from 1,000 up are shown in thousands with one decimal: 1234 gives "1.2K", 1950 gives
 * "2.0K" and 999 gives "999". A null count was already turned into 0 by the caller.
 */
fun sectionCommentCount(count: Int): String = if (count >= 1_000) String.format(Locale.US, "%.1fK", count / 1_000.0) else count.toString()

@Composable
private fun SectionTinyAction(icon: ImageVector, label: String, active: Boolean, color: Color, busy: Boolean, onClick: () -> Unit) {
    // Setting the minimum interactive size to zero keeps the button at 21 dp instead of padding it
    // to the Material touch-target size. The button is disabled while busy.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) { IconButton(onClick = onClick, modifier = Modifier.size(21.dp), enabled = !busy) { SectionTinyActionContent(icon, label, active, color) } }
}

@Composable
private fun SectionBrowseFilters(filters: HomeSectionFilters, onDismiss: () -> Unit, onApply: (HomeSectionFilters) -> Unit) {
    // The remembered state has no key, so a change to filters while the dialog is open does not
    // reach the draft. The years stay as raw text until they are applied.
    var draft by remember { mutableStateOf(filters) }
    var yearFrom by remember { mutableStateOf(filters.yearFrom?.toString().orEmpty()) }
    var yearTo by remember { mutableStateOf(filters.yearTo?.toString().orEmpty()) }
    // Each year is empty or within 1800..2200, and the start year must not exceed the end year.
    val valid = yearFrom.let { it.isEmpty() || it.toIntOrNull()?.let { value -> value in 1800..2200 } == true } &&
        yearTo.let { it.isEmpty() || it.toIntOrNull()?.let { value -> value in 1800..2200 } == true } &&
        (yearFrom.isEmpty() || yearTo.isEmpty() || (yearFrom.toIntOrNull() ?: 2201) <= (yearTo.toIntOrNull() ?: 0))
    // The checks run in order, so both years already parse by the time they are compared, and the
    // fallbacks 2201 and 0 are never used. For example, "2010" to "1999" is invalid, and so is
    // "abc". Confirm is enabled only when valid and turns empty year text into null. The dismiss
    // button applies a default HomeSectionFilters, which clears all filters, while dismissing from
    // outside only closes. The slider has 19 steps over 0 to 10, which gives 0.5 increments. A
    // null minRating is shown as 0.0 but becomes a set value once the slider moves.
    AlertDialog(onDismissRequest = onDismiss, confirmButton = { TextButton({ onApply(draft.copy(yearFrom = yearFrom.toIntOrNull(), yearTo = yearTo.toIntOrNull())) }, enabled = valid) { Text("اعمال") } }, dismissButton = { TextButton({ onApply(HomeSectionFilters()) }) { Text("حذف") } }, title = { Text("فیلتر پیشرفته") }, text = { Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) { listOf("all" to "همه", "movie" to "فیلم", "series" to "سریال").forEach {
        // The chip is selected when the draft type equals its id ("all", "movie" or "series").
        // Tapping a chip that is already selected keeps it selected.
        FilterChip(
            draft.type ==
                it.first,
            {
                // The draft is replaced through copy so the dialog recomposes, and the original
                // filters stay untouched until they are applied.
                draft =
                    draft.copy(
                        type =
                            it.first
                    )
            },
            label = { Text(it.second) }
        )
    } }; OutlinedTextField(yearFrom, { yearFrom = it }, label = { Text("از سال") }, singleLine = true); OutlinedTextField(yearTo, { yearTo = it }, label = { Text("تا سال") }, singleLine = true); Text("حداقل امتیاز IMDb: " + (draft.minRating ?: 0.0)); Slider(((draft.minRating ?: 0.0).toFloat()), { draft = draft.copy(minRating = it.toDouble()) }, valueRange = 0f..10f, steps = 19); if (!valid) Text("بازهٔ سال معتبر نیست.", color = MaterialTheme.colorScheme.error) } })
}

@Composable
private fun SectionTinyActionContent(icon: ImageVector, label: String, active: Boolean, color: Color) {
    Icon(icon, contentDescription = label, modifier = Modifier.size(14.dp), tint = if (active) color else Color.White.copy(alpha = 0.72f))
}

/** The section's title and subtitle above the grid, with the number of titles once a page is loaded. */
@Composable
private fun HomeSectionHeader(state: HomeSectionCatalogState) {
    val data = state.data
    Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 4.dp), horizontalAlignment = Alignment.End) {
        Text(data?.title.orEmpty(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Right)
        data?.subtitle?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp, textAlign = TextAlign.Right) }
        if (data != null) Text(data.total.toString() + " عنوان", color = Color.White.copy(alpha = 0.6f), fontSize = 11.sp)
    }
}

/** The sort menu, opened and closed through sortExpanded, and the button that opens the filter dialog. */
@Composable
private fun SectionControls(state: HomeSectionCatalogState, sortExpanded: androidx.compose.runtime.MutableState<Boolean>, sortOptions: Map<String, String>, onSort: (String) -> Unit, onFilters: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        androidx.compose.foundation.layout.Box {
            TextButton({ sortExpanded.value = true }) { Text(sortOptions[state.sort] ?: state.sort, color = Color.White) }
            androidx.compose.material3.DropdownMenu(expanded = sortExpanded.value, onDismissRequest = { sortExpanded.value = false }) {
                sortOptions.forEach { (id, label) ->
                    androidx.compose.material3.DropdownMenuItem(text = { Text(label) }, onClick = { sortExpanded.value = false; onSort(id) })
                }
            }
        }
        TextButton(onFilters) { Text("فیلتر پیشرفته", color = if (state.filters != HomeSectionFilters()) sectionPurple else Color.White) }
    }
}

/** Below the grid: the error with a retry, the loading note, or a button for the next page while pages remain. */
@Composable
private fun HomeSectionStatus(state: HomeSectionCatalogState, onMore: () -> Unit, onRetry: () -> Unit) {
    val data = state.data
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        when {
            state.error != null -> { Text(state.error, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center); TextButton(onRetry) { Text("تلاش دوباره") } }
            state.loading -> Text("در حال دریافت…", color = Color.White.copy(alpha = 0.7f))
            data != null && data.items.isEmpty() -> Text("عنوانی پیدا نشد.", color = Color.White.copy(alpha = 0.7f))
            data != null && data.page < data.lastPage -> TextButton(onMore) { Text("بیشتر", color = Color.White) }
        }
    }
}
