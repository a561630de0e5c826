/*
 * Tells discovery that a details screen is showing, reading the movie from the current rich
 * details state.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.State
import com.example.streamingapp.presentation.details.MovieDetailsUiState
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel

internal fun notifyDetailsDisplayed(
    displayedRichDetails: State<MovieDetailsUiState>,
    discoveryViewModel: DiscoveryViewModel?
) {
    val movie = displayedRichDetails.value.details?.movie
    // Nothing is sent while details have not loaded or no DiscoveryViewModel is given; the type is
    // lowercased first.
    if (movie != null) discoveryViewModel?.onDetailsDisplayed(movie.id, movie.type.lowercase())
}
