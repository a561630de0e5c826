/*
 * One page of a home section; items default to empty, while id, title and pagination are required.
 */
package com.example.streamingapp.data.recommendation

data class HomeSectionPageDto(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val hero: PreparedTitleDto? = null,
    val items: List<PreparedTitleDto> = emptyList(),
    val pagination: HomeSectionPaginationDto
)
