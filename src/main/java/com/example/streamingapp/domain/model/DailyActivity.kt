/*
 * Immutable per-day tally of study counts; the date is kept as a plain string.
 */
package com.example.streamingapp.domain.model

data class DailyActivity(
    val date: String,
    val wordsAdded: Int,
    val wordsReviewed: Int,
    val minutesStudied: Int
)
