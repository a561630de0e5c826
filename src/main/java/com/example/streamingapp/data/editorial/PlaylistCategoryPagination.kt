/*
 * Paging state whose defaults describe page one with nothing more to load.
 */
package com.example.streamingapp.data.editorial

data class PlaylistCategoryPagination(
    val page: Int = 1,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
)
