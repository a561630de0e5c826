/*
 * Paging state for similar titles; defaults mean page 1, 12 per page, no further pages.
 */
package com.example.streamingapp.data.recommendation

data class SimilarTitlesPaginationDto(
    val currentPage: Int = 1,
    val perPage: Int = 12,
    val hasMore: Boolean = false,
    val generationId: String? = null
)
