/*
 * Holds a smart playlist read from JSON by Gson: text fields, a type label, personalization flag,
 * tags, movie ids and recommendation items.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Defaults fill absent keys, with type falling back to MOOD; annotated keys accept snake_case or
 * camelCase.
 */
internal data class SmartPlaylistJson(
    val id: String = "",
    val title: String = "",
    val subtitle: String = "",
    val description: String = "",
    val type: String = "MOOD",
    @SerializedName(value = "is_personalized", alternate = ["isPersonalized"])
    val isPersonalized: Boolean = false,
    @SerializedName(value = "mood_tags", alternate = ["moodTags"])
    val moodTags: List<String> = emptyList(),
    @SerializedName(value = "taste_tags", alternate = ["tasteTags"])
    val tasteTags: List<String> = emptyList(),
    @SerializedName(value = "movie_ids", alternate = ["movieIds"])
    val movieIds: List<String> = emptyList(),
    val items: List<RecommendationItemJson> = emptyList(),
)
