/*
 * Renders one user-saved catalog slider as a lazy-list item: a header row with the slider's title
 * and a remove button, followed by its movies drawn by HomeSectionView. The class is itself a
 * composable item lambda, so it can be passed straight to a lazy list's item call, and the scope
 * argument is never used. Movie clicks are forwarded as the underlying Movie, and removal reports
 * only the slider's definition id.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.SavedCatalogSlider
import com.example.streamingapp.presentation.components.HomeSectionView
import com.example.streamingapp.presentation.telemetry.RecommendationImpressionTracker

/**
 * All inputs are vals that invoke reads on every recomposition, so changing the slider or a
 * callback needs a new instance.
 */
internal class HomeScreenCustomSliderItem(
    private val slider: SavedCatalogSlider,
    private val onCustomMovieClick: (Movie) -> Unit,
    private val impressionTracker: RecommendationImpressionTracker,
    private val onRemoveCustomSlider: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // SpaceBetween keeps the title at the start and the remove button at the end of the
            // padded row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(text = slider.definition.title, style = MaterialTheme.typography.titleMedium)
                // Only the definition id is passed, so the caller must find the slider to drop by
                // that id.
                TextButton(onClick = { onRemoveCustomSlider(slider.definition.id) }) { Text("حذف") }
            }
            // Keyed on slider, so toHomeSection reruns only when an unequal slider arrives;
            // otherwise the cached section is reused across recompositions.
            val section = remember(slider) { slider.toHomeSection() }
            // Only opening a movie is handled for user-defined sliders; the other callbacks do nothing.
            HomeSectionView(
                section,
                { onCustomMovieClick(it.movie) },
                { onCustomMovieClick(it.movie) },
                {},
                { _, _ -> },
                {},
                "user-filter",
                impressionTracker,
                { _, _, _ -> },
            )
        }
    }
}
