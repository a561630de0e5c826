/*
 * Holds paging state; with no arguments, hasMore is false and nextCursor null.
 */
package com.example.streamingapp.data.remote

data class SearchPaginationDto(
    val hasMore: Boolean = false,
    val nextCursor: String? = null
)
