/*
 * Immutable value record of one section, holding its item list, type, display style and optional
 * texts.
 */
package com.example.streamingapp.domain.model

/**
 * Only the last four fields have defaults (null or false), so callers may leave them out.
 */
data class HomeSection(
    val id: String,
    val title: String,
    val subtitle: String?,
    val type: HomeSectionType,
    val displayStyle: DisplayStyle,
    val items: List<RecommendationItem>,
    val personalizedRanking: Boolean,
    val badge: String?,
    val explanation: String?,
    val seeAllEnabled: Boolean,
    val customTrendId: String? = null,
    val sortOrder: Int? = null,
    val totalItems: Int? = null,
    val isCatalogSection: Boolean = false
)
