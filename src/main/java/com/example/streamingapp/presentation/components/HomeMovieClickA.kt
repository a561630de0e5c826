/*
 * Wraps the movie-click callback with one fixed item so it can serve as a no-argument action.
 */
package com.example.streamingapp.presentation.components

internal class HomeMovieClickA(
    private val onMovieClick: (com.example.streamingapp.domain.model.RecommendationItem) -> Unit,
    private val item: com.example.streamingapp.domain.model.RecommendationItem,
) : Function0<Unit> {
    override fun invoke() {
        onMovieClick(item)
    }
}
