package com.example.streamingapp.domain.model

/**
 * Represents a recent search by the user
 */
data class RecentSearchTitle(
    val id: String,
    val title: String,
    val posterUrl: String,
    val releaseYear: Int,
    val type: String,
    val searchedAt: Long = System.currentTimeMillis()
)
