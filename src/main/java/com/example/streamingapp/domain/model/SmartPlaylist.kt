/*
 * Groups recommendation items into a typed playlist, flagged as personalized or not, with mood and
 * taste tags and an optional explanation.
 */
package com.example.streamingapp.domain.model

data class SmartPlaylist(
    val id: String,
    val title: String,
    val subtitle: String,
    val description: String,
    val type: PlaylistType,
    val items: List<RecommendationItem>,
    val isPersonalized: Boolean,
    val moodTags: List<String>,
    val tasteTags: List<String>,
    val explanation: String? = null
)
