/*
 * Shows the full featured list as a "Featured" HorizontalMovieSection. The banner item reads the
 * same list but uses only its first entry, so that title appears in both places.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeFeaturedItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Featured",
            subtitle = "Highlights",
            movies = state.value.featured,
            onMovieClick = onMovieClick,
        )
    }
}
