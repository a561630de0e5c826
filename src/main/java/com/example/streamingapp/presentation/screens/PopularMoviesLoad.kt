/*
 * Fetches popular movies; repository exceptions reach the caller uncaught.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal suspend fun MainViewModel.loadPopular(): List<Movie> =
    repository.getPopularMovies()
