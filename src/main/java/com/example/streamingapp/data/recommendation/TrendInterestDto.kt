/*
 * Carries a single optional Double score, null when no value is supplied.
 */
package com.example.streamingapp.data.recommendation

data class TrendInterestDto(
    val score: Double? = null
)
