/*
 * Paging state for one home section; hasMore and generationId stay null when absent.
 */
package com.example.streamingapp.data.recommendation

data class HomeSectionPaginationDto(
    val currentPage: Int,
    val lastPage: Int,
    val perPage: Int,
    val total: Int,
    val hasMore: Boolean? = null,
    val generationId: String? = null
)
