/*
 * Starts the similar-titles load for one movie, suspending until the view model's load returns.
 */
package com.example.streamingapp.presentation.navigation

import com.example.streamingapp.presentation.discovery.PreparedSimilarTitlesViewModel

suspend fun loadSimilarTitles(model: PreparedSimilarTitlesViewModel, movieId: String) {
    model.load(movieId)
}
