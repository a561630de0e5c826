/*
 * Wraps one call to playCurrentTitle so it can be passed around as a plain no-argument function.
 * The movie, details, callback, view model, id and interaction are all captured when the object is
 * built.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.UserMovieInteraction

private class PlayCurrentTitleAction(
    private val movie: Movie,
    private val details: MovieDetails,
    private val onPlay: (String, Long, Int) -> Unit,
    private val viewModel: MovieDetailsViewModel,
    private val movieId: String,
    private val interaction: UserMovieInteraction,
) : () -> Unit
{
    override fun invoke()
    {
        playCurrentTitle(movie, details, onPlay, viewModel, movieId, interaction)
    }
}
