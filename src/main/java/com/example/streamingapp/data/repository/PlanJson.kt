/*
 * Describes a priced plan parsed from JSON, with its duration, features, display details and which
 * products it covers.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to defaults: a one-month plan priced 0 that covers movies but not
 * learning. Renamed keys accept snake_case or camelCase when read.
 */
data class PlanJson(
    val id: String = "",
    val name: String = "",
    @SerializedName("duration_months", alternate = ["durationMonths"]) val durationMonths: Int = 1,
    val price: Long = 0L,
    @SerializedName("original_price", alternate = ["originalPrice"]) val originalPrice: Long? = null,
    val features: List<String> = emptyList(),
    @SerializedName("is_featured", alternate = ["isFeatured"]) val isFeatured: Boolean = false,
    val badge: String? = null,
    val description: String? = null,
    @SerializedName("image_url", alternate = ["imageUrl"]) val imageUrl: String? = null,
    // Which products the plan applies to
    @SerializedName("applies_to_movies", alternate = ["appliesToMovies"]) val appliesToMovies: Boolean = true,
    @SerializedName("applies_to_learning", alternate = ["appliesToLearning"]) val appliesToLearning: Boolean = false
)
