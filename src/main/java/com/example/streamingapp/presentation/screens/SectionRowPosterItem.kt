/*
 * Draws the section-row movie at an index as a PosterCard and passes onMovieClick through
 * unchanged; an index past the list end throws.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.Movie

private class SectionRowPosterItem(
	private val items: List<Movie>,
	private val onMovieClick: (Any?) -> Any?,
) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		val movie = items[index]
		PosterCard(movie = movie, onClick = onMovieClick)
	}
}
