/*
 * Gson model for one home-screen section read from JSON: its title text, layout style, the movies
 * it shows as plain ids or as recommendation items, and flags for ranking, badge and a see-all
 * action.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Four keys accept both snake_case and camelCase spellings through alternate names; every property
 * has a default, so a key missing from the JSON keeps its default, such as seeAllEnabled staying
 * true.
 */
internal data class HomeSectionJson(
    val id: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val type: String = "GENERAL",
    @SerializedName(value = "display_style", alternate = ["displayStyle"])
    val displayStyle: String = "POSTER_ROW",
    @SerializedName(value = "movie_ids", alternate = ["movieIds"])
    val movieIds: List<String> = emptyList(),
    val items: List<RecommendationItemJson> = emptyList(),
    @SerializedName(value = "personalized_ranking", alternate = ["personalizedRanking"])
    val personalizedRanking: Boolean = false,
    val badge: String? = null,
    val explanation: String? = null,
    @SerializedName(value = "see_all_enabled", alternate = ["seeAllEnabled"])
    val seeAllEnabled: Boolean = true
)
