/*
 * Draws the "Because you watched" row as a HorizontalMovieSection fed from
 * state.value.becauseYouWatched. It is rebuilt whenever the shared home state changes, and every
 * tap on a card is passed to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeBecauseYouWatchedItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        HorizontalMovieSection(
            title = "Because you watched",
            subtitle = "Similar vibes from your history",
            movies = state.value.becauseYouWatched,
            onMovieClick = onMovieClick,
        )
    }
}
