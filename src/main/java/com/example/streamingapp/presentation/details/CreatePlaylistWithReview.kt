/*
 * Creates a playlist through movieRepo and returns the string it gives back.
 */
package com.example.streamingapp.presentation.details

suspend fun MovieDetailsViewModel.createPlaylistWithReview(name: String, visibility: String, creatorReview: String?): String {
    // Whitespace-only reviews become null.
    val normalizedReview = creatorReview?.trim()?.takeIf { it.isNotEmpty() }
    return movieRepo.createPlaylist(name, visibility, normalizedReview)
}
