/*
 * Binds one recent search entry to the movie click callback, passing only its id when invoked.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.RecentSearchTitle

internal class RecentSearchClickAction(
    private val onMovieClick: (String) -> Unit,
    private val recent: RecentSearchTitle,
) : () -> Unit {
    override fun invoke() {
        onMovieClick(recent.id)
    }
}
