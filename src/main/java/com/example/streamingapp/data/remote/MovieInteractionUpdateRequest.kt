/*
 * Update request for a movie's score, saved and seen flags; every field defaults to null.
 */
package com.example.streamingapp.data.remote

data class MovieInteractionUpdateRequest(
    val score: String? = null,
    val saved: Boolean? = null,
    val seenAnswer: Boolean? = null
)
