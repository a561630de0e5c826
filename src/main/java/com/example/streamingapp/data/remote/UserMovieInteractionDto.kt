/*
 * Holds one user's state for a movie, including a nested playback position; every field is
 * nullable and defaults to null, and the score is kept as a String.
 */
package com.example.streamingapp.data.remote

data class UserMovieInteractionDto(
    val score: String? = null,
    val isBookmarked: Boolean? = null,
    val seenAnswer: Boolean? = null,
    val isReported: Boolean? = null,
    val willBeNotified: Boolean? = null,
    val videoTime: VideoTimeDto? = null
)
