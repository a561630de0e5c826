/*
 * Returns the repository's history, or an empty list without calling getHistory when nobody is
 * logged in.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.Movie

internal class HomeHistoryLoader(private val model: MainViewModel) {

    suspend operator fun invoke(): List<Movie> {
        if (!model.repository.isLoggedIn()) return emptyList()
        return model.repository.getHistory()
    }
}
