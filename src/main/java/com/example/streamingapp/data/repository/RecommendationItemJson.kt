/*
 * Holds one recommendation as Gson reads it from JSON: an optional movie, reason, badge,
 * confidence and source, plus a nested spoiler-free summary and four flags.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys absent from the JSON leave the nullable fields null and
 * the flags false.
 */
internal data class RecommendationItemJson(
    val movie: MovieJson? = null,
    val reason: String? = null,
    val badge: String? = null,
    val confidence: Float? = null,
    val source: String? = null,
    @SerializedName(value = "spoiler_free_summary", alternate = ["spoilerFreeSummary"])
    val spoilerFreeSummary: ReviewSummaryJson? = null,
    @SerializedName(value = "is_new", alternate = ["isNew"])
    val isNew: Boolean = false,
    @SerializedName(value = "is_trending", alternate = ["isTrending"])
    val isTrending: Boolean = false,
    @SerializedName(value = "is_taste_shaping", alternate = ["isTasteShaping"])
    val isTasteShaping: Boolean = false,
    @SerializedName(value = "is_underrated_for_you", alternate = ["isUnderratedForYou"])
    val isUnderratedForYou: Boolean = false
)
