/*
 * A user's state toward one movie; with every default left in place it describes a movie never
 * interacted with.
 */
package com.example.streamingapp.domain.model

data class UserMovieInteraction(
    val score: VideoScoreState = VideoScoreState.NONE,
    val isBookmarked: Boolean = false,
    val seenAnswer: Boolean? = null,
    val isReported: Boolean = false,
    val willBeNotified: Boolean = false,
    val videoTime: VideoTime? = null
)
