/*
 * Draws the search-result movie at a given index as a MovieRow. Its click handler is built by
 * movieClickAction from the movie, view model, both callbacks and the shared query state.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.streamingapp.domain.model.Movie

internal class SearchScreenMovieItem(
	private val items: List<Movie>,
	private val viewModel: MainViewModel,
	private val onEditorialResult: (Any?, Any?) -> Any?,
	private val onMovieClick: (Any?) -> Any?,
	private val query: MutableState<String>,
) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
		val movie = items[index]
		// The handler is rebuilt only when the movie, the view model or either callback changes.
		val onClick = remember(movie, viewModel, onEditorialResult, onMovieClick) {
			movieClickAction(movie, viewModel, onEditorialResult, onMovieClick, query)
		}
		MovieRow(
			movie = movie,
			onClick = onClick
		)
	}
}
