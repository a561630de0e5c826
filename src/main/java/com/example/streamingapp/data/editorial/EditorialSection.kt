/*
 * Holds one editorial section with a default for every field, so it can be built from partial
 * data. Items and pagination start empty, and position defaults to 4.
 */
package com.example.streamingapp.data.editorial

import com.example.streamingapp.data.recommendation.CuratedHomeSectionDto

data class EditorialSection(
    val uid: String = "",
    val title: String = "",
    val subtitle: String? = null,
    val kind: String = "",
    val variant: String = "",
    val position: Int = 4,
    val items: List<EditorialContent> = emptyList(),
    val pagination: EditorialPagination = EditorialPagination(),
    val sourceUid: String? = null,
    val filmScroller: CuratedHomeSectionDto? = null,
    val socialPreview: EditorialSocialPreview? = null,
    val surface: String = "",
)
