/*
 * Draws the "Popular" row from state.value.popular as a HorizontalMovieSection. Taps go to
 * onMovieClick, and the row recomposes when the shared state changes.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomePopularItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Popular",
            subtitle = "Trending now",
            movies = state.value.popular,
            onMovieClick = onMovieClick,
        )
    }
}
