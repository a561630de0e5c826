/*
 * Fetches recommendations; repository exceptions reach the caller uncaught.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal suspend fun MainViewModel.loadRecos(): List<Movie> =
    repository.getRecommendations()
