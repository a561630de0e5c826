/*
 * Cursor paging state; a null cursor and hasMore false mean no further page.
 */
package com.example.streamingapp.data.editorial

data class EditorialPagination(
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
)
