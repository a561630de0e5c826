/*
 * Holds one recommended title as the discovery screen uses it: a ContentReference, display
 * metadata such as titles, artwork and year, and the recommendation's attribution and optional
 * evidence.
 */
package com.example.streamingapp.domain.discovery

import com.example.streamingapp.domain.model.Movie

/**
 * Only content, title, posterUrl, explanationLabel and attribution have no defaults. A releaseYear
 * of 0 is the default when no year is given.
 */
data class DiscoveryItem(
    val content: ContentReference,
    val title: String,
    val persianTitle: String? = null,
    val posterUrl: String,
    val backdropUrl: String? = null,
    val releaseYear: Int = 0,
    val ageRating: String? = null,
    val genres: List<String> = emptyList(),
    val countries: List<String> = emptyList(),
    val languages: List<String> = emptyList(),
    val runtimeMinutes: Int? = null,
    val interaction: DiscoveryInteractionState = DiscoveryInteractionState(),
    @Deprecated("UI copy is derived from RecommendationEvidence")
    val explanationLabel: String,
    @Deprecated("UI copy is derived from RecommendationEvidence")
    val explanationReasons: List<String> = emptyList(),
    val sourceLabel: String? = null,
    val badge: String? = null,
    val attribution: RecommendationAttribution,
    val imageKey: String? = null,
    val backdropImageKey: String? = null,
    val evidence: RecommendationEvidence? = null,
    val catalogMovie: Movie? = null
)
