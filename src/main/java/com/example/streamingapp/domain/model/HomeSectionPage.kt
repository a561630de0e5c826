/*
 * Holds one page of a section's items with total, page and lastPage counters; hero and
 * generationId may be null.
 */
package com.example.streamingapp.domain.model

data class HomeSectionPage(
    val id: String,
    val title: String,
    val subtitle: String?,
    val hero: Movie?,
    val items: List<RecommendationItem>,
    val total: Int,
    val page: Int,
    val lastPage: Int,
    val generationId: String? = null
)
