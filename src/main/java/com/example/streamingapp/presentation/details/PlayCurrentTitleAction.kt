/*
 * Wraps one call to playCurrentTitle so it can be passed around as a plain no-argument function.
 * The movie, details, callback, view model, id and interaction are all captured when the object is
 * built.
 */
package com.example.streamingapp.presentation.details

import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.presentation.player.resumePositionMs

internal class PlayCurrentTitleAction(
    private val movie: Movie,
    private val details: MovieDetails,
    private val onPlay: (String, Long, Int) -> Unit,
    private val viewModel: MovieDetailsViewModel,
    private val movieId: String,
    private val interaction: UserMovieInteraction?,
) : () -> Unit
{
    override fun invoke()
    {
        playCurrentTitle(movie, details, onPlay, viewModel, movieId, interaction)
    }
}

/**
 * Runs the primary button. An unreleased title toggles its release notice instead of playing. A
 * series resumes its resume episode where it stopped, or starts the first episode of the first
 * season. A movie plays from its saved position, or from the start once it was watched. -1 asks
 * for no particular source.
 */
internal fun playCurrentTitle(
    movie: Movie,
    details: MovieDetails,
    onPlay: (String, Long, Int) -> Unit,
    viewModel: MovieDetailsViewModel,
    movieId: String,
    interaction: UserMovieInteraction?,
) {
    when {
        !movie.isReleased -> viewModel.toggleNotify(movieId)
        movie.type == "series" -> {
            val resume = details.resumeEpisode
            if (resume != null) {
                onPlay(resume.episodeId, resume.progressMs.coerceAtLeast(0L), -1)
            } else {
                details.seasons.firstOrNull()?.episodes?.firstOrNull()?.let { onPlay(it.id, 0L, -1) }
            }
        }
        else -> onPlay(
            movieId,
            resumePositionMs(interaction?.videoTime?.currentTimeMs ?: 0L, interaction?.videoTime?.isWatched ?: false),
            -1,
        )
    }
}
