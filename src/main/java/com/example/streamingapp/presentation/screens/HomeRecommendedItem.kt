/*
 * Shows state.value.recommendations as the "Recommended" row through HorizontalMovieSection. Its
 * first entry can also feed the hero banner, and card clicks are passed to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeRecommendedItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Recommended",
            subtitle = "Based on your taste",
            movies = state.value.recommendations,
            onMovieClick = onMovieClick,
        )
    }
}
