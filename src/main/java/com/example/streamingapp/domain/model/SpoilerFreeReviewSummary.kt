/*
 * Sums up reviews of one movie as strengths, weaknesses and audience fit, tagged with a spoiler
 * level and a confidence value.
 */
package com.example.streamingapp.domain.model

data class SpoilerFreeReviewSummary(
    val movieId: String,
    val summary: String,
    val strengths: List<String>,
    val weaknesses: List<String>,
    val suitableFor: List<String>,
    val notSuitableIf: List<String>,
    val spoilerLevel: SpoilerLevel,
    val confidence: Float
)
