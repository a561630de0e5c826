package com.example.streamingapp.domain.model.social

/**
 * Page metadata of a paginated social list.
 */
data class SocialPagination(
    val page: Int = 1,
    val pageSize: Int = 20,
    val totalItems: Int = 0,
    val hasMore: Boolean = false
)
