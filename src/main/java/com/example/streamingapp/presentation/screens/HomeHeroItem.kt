/*
 * Draws the hero card as one lazy-list item from the current screen state and passes movie clicks
 * straight to onMovieClick.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class HomeHeroItem(
    private val onMovieClick: (String) -> Unit,
    private val state: State<StreamingUiState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Falls back to the first popular movie when nothing is featured.
        HeroCard(
            state.value.featured.firstOrNull() ?: state.value.popular.firstOrNull(),
            onMovieClick
        )
    }
}
