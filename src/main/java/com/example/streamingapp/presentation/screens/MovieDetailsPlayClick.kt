/*
 * Forwards a play request with the movie's id and the chosen source index.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal fun onPlayClick(onPlay: (String, sourceIndex: Int) -> Unit, movie: Movie, sourceIndex: Int) {
    onPlay(movie.id, sourceIndex)
}
