/*
 * Describes one catalog item as it arrives in JSON, for Gson to fill in by key. Each annotated
 * field reads a snake_case key or its camelCase alternate, and the other fields match a key
 * spelled like the property.
 */
package com.example.streamingapp.data.repository

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin gives the class a no-argument constructor, so Gson
 * starts from these values and a missing key keeps its default. For example,
 * {"id":"a1","release_year":1999} yields releaseYear 1999, type "movie", ageRating "PG" and empty
 * tag lists.
 */
internal data class MovieJson(
    val id: String = "",
    val type: String = "movie",
    val title: String = "",
    val description: String = "",

    // Accept both snake_case and camelCase keys.
    @SerializedName(value = "thumbnail_url", alternate = ["thumbnailUrl"])
    val thumbnailUrl: String = "",

    @SerializedName(value = "poster_url", alternate = ["posterUrl"])
    val posterUrl: String = "",

    @SerializedName(value = "backdrop_url", alternate = ["backdropUrl"])
    val backdropUrl: String = "",

    @SerializedName(value = "hls_url", alternate = ["hlsUrl"])
    val hlsUrl: String = "",

    @SerializedName(value = "category_id", alternate = ["categoryId"])
    val categoryId: String = "",

    val category: String = "",

    @SerializedName(value = "duration_seconds", alternate = ["durationSeconds"])
    val durationSeconds: Int = 0,

    @SerializedName(value = "release_year", alternate = ["releaseYear"])
    val releaseYear: Int = 2024,

    @SerializedName(value = "imdb_rating", alternate = ["imdbRating"])
    val imdbRating: Double = 0.0,

    @SerializedName(value = "age_rating", alternate = ["ageRating"])
    val ageRating: String = "PG",

    @SerializedName(value = "is_featured", alternate = ["isFeatured"])
    val isFeatured: Boolean = false,

    @SerializedName(value = "popularity_score", alternate = ["popularityScore"])
    val popularityScore: Int = 0,

    @SerializedName(value = "mood_tags", alternate = ["moodTags"])
    val moodTags: List<String> = emptyList(),

    @SerializedName(value = "taste_tags", alternate = ["tasteTags"])
    val tasteTags: List<String> = emptyList(),

    val pace: String = "MODERATE",
    val tone: String = "NEUTRAL",
    val complexity: Int = 2,

    @SerializedName(value = "darkness_level", alternate = ["darknessLevel"])
    val darknessLevel: Int = 1
)
