/*
 * Returns the repository's newest movies unchanged; any exception reaches the caller.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal class HomeNewestLoader(
    private val model: MainViewModel
) {

    suspend operator fun invoke(): List<Movie> =
        model.repository.getNewestMovies()
}
