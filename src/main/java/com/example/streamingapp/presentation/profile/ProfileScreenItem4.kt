/*
 * Draws one lazy-list row with two equal-weight shelves built from the current ProfileUiState.
 * Each list is cut to its first three entries and mapped to ShelfPoster values. Because
 * state.value is read inside the composable, the row recomposes whenever that state changes.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProfileScreenItem4(
    private val onWatchHistory: () -> Unit,
    private val onSavedTitles: () -> Unit,
    private val state: State<ProfileUiState>,
)  {
    @Composable
    fun LazyItemScope.Content() {
            // Two side-by-side mini shelves: recent history (with watch progress) and
            // saved titles, each showing up to three posters at a shared intrinsic height.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // take(3) on a shorter list returns the whole list, so an empty history passes an
                // empty items list. Under the Row's IntrinsicSize.Min height, fillMaxHeight
                // stretches both shelves to the same height.
                MiniProfileShelf(
                    title = "تاریخچه تماشا",
                    icon = ProfileGlyph.ALERTS,
                    items = state.value.recentHistory.take(3).map { ShelfPoster(it.id, it.title, it.posterUrl, it.progressFraction) },
                    onAll = onWatchHistory,
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
                // The fourth ShelfPoster argument is null here, while history passes
                // progressFraction, so only history posters carry progress.
                MiniProfileShelf(
                    title = "سیو شده‌ها",
                    icon = ProfileGlyph.PLAYLIST,
                    items = state.value.savedTitles.take(3).map { ShelfPoster(it.id, it.title, it.posterUrl, null) },
                    onAll = onSavedTitles,
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
            }
            
    }
}
