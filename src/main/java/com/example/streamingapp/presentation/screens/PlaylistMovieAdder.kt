/*
 * Adds the movie fixed at construction to whichever playlist id each call passes, via the
 * repository.
 */
package com.example.streamingapp.presentation.screens

internal class PlaylistMovieAdder(
    private val model: MainViewModel,
    private val movieId: String
) {

    suspend operator fun invoke(playlistId: String) {
        model.repository.addToPlaylist(playlistId, movieId)
    }
}
