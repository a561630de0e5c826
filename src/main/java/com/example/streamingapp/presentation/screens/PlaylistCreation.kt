/*
 * Creates a playlist through the view model's repository and returns the String that
 * createPlaylist yields; any review is trimmed before sending.
 */
package com.example.streamingapp.presentation.screens

internal class PlaylistCreation(
    private val model: MainViewModel,
    private val name: String,
    private val visibility: String,
    private val creatorReview: String?
) {

    // A blank review is sent as null.
    suspend operator fun invoke(): String =
        model.repository.createPlaylist(
            name,
            visibility,
            creatorReview?.trim()?.takeIf { it.isNotEmpty() }
        )
}
