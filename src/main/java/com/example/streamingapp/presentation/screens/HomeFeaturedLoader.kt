/*
 * Returns the repository's featured movies unchanged; any exception it throws reaches the caller.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal class HomeFeaturedLoader(
    private val model: MainViewModel
) {

    suspend operator fun invoke(): List<Movie> =
        model.repository.getFeaturedMovies()
}
