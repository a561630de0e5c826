/*
 * Draws the "Continue watching" row of the home list as a HorizontalMovieSection fed from
 * state.value.continueWatching. Because state.value is read here, the row recomposes when the
 * state changes, and taps go to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeContinueWatchingItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Continue watching",
            subtitle = "Pick up where you left off",
            movies = state.value.continueWatching,
            onMovieClick = onMovieClick,
        )
    }
}
