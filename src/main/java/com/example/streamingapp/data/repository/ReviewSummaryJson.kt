/*
 * Carries a spoiler-free review digest for one movie, nested inside recommendation items, with
 * strengths, weaknesses and audience fit lists.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

internal data class ReviewSummaryJson(
    @SerializedName(value = "movie_id", alternate = ["movieId"])
    val movieId: String = "",
    val summary: String = "",
    val strengths: List<String> = emptyList(),
    val weaknesses: List<String> = emptyList(),
    @SerializedName(value = "suitable_for", alternate = ["suitableFor"])
    val suitableFor: List<String> = emptyList(),
    @SerializedName(value = "not_suitable_if", alternate = ["notSuitableIf"])
    val notSuitableIf: List<String> = emptyList(),
    @SerializedName(value = "spoiler_level", alternate = ["spoilerLevel"])
    val spoilerLevel: String = "NONE",
    val confidence: Float = 0.9f
)
