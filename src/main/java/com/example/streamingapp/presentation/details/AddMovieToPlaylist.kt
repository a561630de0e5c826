/*
 * Passes the playlist and movie ids to movieRepo unchanged.
 */
package com.example.streamingapp.presentation.details

suspend fun MovieDetailsViewModel.addMovieToPlaylist(playlistId: String, movieId: String) {
    movieRepo.addToPlaylist(playlistId, movieId)
}
