/*
 * Defaults to page one with hasMore false, meaning no further page is expected.
 */
package com.example.streamingapp.data.editorial

data class TitleNotesPagination(
    val page: Int = 1,
    val hasMore: Boolean = false
)
