/*
 * Shows state.value.newest under "Newest" through HorizontalMovieSection. Its first title can also
 * appear in the hero banner, and a click is passed on to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeNewestItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Newest",
            subtitle = "Recently added",
            movies = state.value.newest,
            onMovieClick = onMovieClick,
        )
    }
}
