/*
 * Wraps a single score, kept as a String rather than a number.
 */
package com.example.streamingapp.data.remote

data class ScoreResponse(
    val score: String
)
