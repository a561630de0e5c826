/*
 * Rating summary: an average, a count, and a nullable own rating, all defaulting to zero or null.
 */
package com.example.streamingapp.domain.model.social

data class CommentRating(
    val averageRating: Double = 0.0,
    val ratingCount: Int = 0,
    val myRating: Int? = null
)
