/*
 * Pairs a movie's id, title and poster URL with a count of words saved.
 */
package com.example.streamingapp.domain.model

data class MovieLearningStats(
    val movieId: String,
    val movieTitle: String,
    val posterUrl: String,
    val wordsSaved: Int,
)
