/*
 * Holds one date's counts of words added, words reviewed and minutes studied.
 */
package com.example.streamingapp.data.remote

data class LearningActivityDto(
    val date: String,
    val wordsAdded: Int,
    val wordsReviewed: Int,
    val minutesStudied: Int
)
