/*
 * Shows playlist categories as a two-column grid of image tiles, and provides a screen for one
 * category. PlaylistCategoryWindows starts loading through a PlaylistCategorySession kept per
 * repository, observes repository.categoryPreview for the categories, and keeps the number of
 * shown tiles in saveable state. The session's loading and error flags control a progress bar and
 * a reload button under the grid. PlaylistCategoryWindow draws every tile, and a null category
 * stands for the trailing action tile. PlaylistCategoryScreen hands one category to
 * EditorialPlaylistList and places comparison windows above it.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistCategory
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.components.SectionReloadButton
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
fun PlaylistCategoryWindows(
    repository: EditorialRepository,
    onCategory: (PlaylistCategory) -> Unit,
    showAll: Boolean = false,
    onSeeAll: () -> Unit = {}
) {
    // Keying the view model by identityKey gives each repository identity its own session and its
    // own loading and error flags.
    val session: PlaylistCategorySession = viewModel(key = "playlist-category-windows:${repository.identityKey}")
    // Height grows with the font scale but never drops below 104 dp: a scale of 1.3 gives 135.2
    // dp, and 0.85 is raised to 1 and gives 104 dp.
    val itemHeight = (104f * LocalDensity.current.fontScale.coerceAtLeast(1f)).dp
    // The count survives configuration changes and resets to 5 when identityKey changes.
    var visibleCount by rememberSaveable(repository.identityKey) { mutableIntStateOf(5) }
    // Loading runs again whenever a different repository instance is passed in.
    LaunchedEffect(repository) { session.loadOrderedCategories(repository) }
    val all = repository.categoryPreview.collectAsState().value ?: emptyList()
    // In showAll mode the grid stays at 5 tiles, and the trailing tile calls onSeeAll instead of
    // growing the list.
    val visible = all.take(if (showAll) 5 else visibleCount)
    val canGrow = visible.size < all.size
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("جهان‌های سینمایی را کشف کن", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Appending null adds the action tile after the categories, so 5 categories give 6 items,
        // which fill three rows.
        val items = if (showAll || canGrow || visible.size > 5) visible + listOf<PlaylistCategory?>(null) else visible
        items.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                row.forEach { category ->
                    val label = category?.title ?: if (showAll) "همه دسته‌ها" else if (canGrow) "مشاهده بیشتر" else "مشاهده کمتر"
                    PlaylistCategoryWindow(category, label, Modifier.weight(1f).height(itemHeight)) {
                        // Each expand adds 4. With 11 categories the count goes 5, 9, then 13,
                        // which take() limits to 11. canGrow is then false, so the next click
                        // collapses the grid back to 5.
                        if (category != null) onCategory(category) else if (showAll) onSeeAll() else visibleCount = if (canGrow) visibleCount + 4 else 5
                    }
                }
                // An odd item count leaves a single tile in the last row, for example 10
                // categories plus the action tile. The spacer keeps that tile at half width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
        if (session.categoryLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The retry calls the same loader with its second argument set to true.
        if (session.categoryError) SectionReloadButton(onClick = { session.loadOrderedCategories(repository, true) })
    }
}

@Composable
private fun PlaylistCategoryWindow(category: PlaylistCategory?, title: String, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier.clip(RoundedCornerShape(12.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF291342), Color(0xFF10121E))))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Only real categories get an image. The action tile shows the plain gradient.
        if (category != null) MovieBoxImage(category.uid, "دستهٔ ${category.title}", Modifier.fillMaxSize(), remoteUrl = category.imageUrl)
        // The darkening overlay sits above the image so the white text at the bottom stays
        // readable.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xED080B14)))))
        // The minus or plus sign is picked by comparing the label text. This string must match the
        // collapse label chosen in PlaylistCategoryWindows, or the sign will be wrong.
        if (category == null) Text(if (title == "مشاهده کمتر") "−" else "+", modifier = Modifier.align(Alignment.TopEnd).padding(12.dp), color = Color(0xFFC883FF), style = MaterialTheme.typography.headlineMedium)
        Row(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(9.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The parent title and playlist count lines appear only when those fields are
                // non-null, so action tiles show only their label.
                category?.parentTitle?.let { Text(it, color = Color(0xFFCCC3DA), style = MaterialTheme.typography.labelSmall, maxLines = 1) }
                Text(title, color = Color.White, style = MaterialTheme.typography.labelMedium, maxLines = 2)
                category?.playlistCount?.let { Text("${it.toPersianDigits()} پلی‌لیست", color = Color(0xFFCCC3DA), style = MaterialTheme.typography.labelSmall) }
            }
            Text("‹", color = Color.White, style = MaterialTheme.typography.titleLarge)
        }
    }
}

@Composable
fun PlaylistCategoryScreen(
    repository: EditorialRepository,
    categoryUid: String,
    title: String,
    onBack: () -> Unit,
    onPlaylist: (String) -> Unit,
    onComparison: (String) -> Unit = {},
    onContent: (EditorialContent) -> Unit = { item -> item.canonicalPlaylistUid?.let(onPlaylist) }
) {
    // By default, content items open their canonicalPlaylistUid. Items that have none do nothing
    // when clicked.
    EditorialPlaylistList(
        repository = repository,
        uid = categoryUid,
        isCategory = true,
        title = title,
        onBack = onBack,
        onPlaylist = onPlaylist,
        onItem = onContent,
        content = { ComparisonWindows(repository, compact = true, onOpen = onComparison, categoryUid = categoryUid) }
    )
}
