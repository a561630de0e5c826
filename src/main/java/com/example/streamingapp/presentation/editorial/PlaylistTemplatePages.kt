/*
 * Holds one paged editorial listing with its error, request key, and page-load and retry
 * callbacks.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialContent

data class PlaylistTemplatePages(
    val items: List<EditorialContent>,
    val error: String?,
    val requestKey: String,
    val onPage: (Int) -> Unit,
    val retry: () -> Unit,
) {
    /** Reports the first page as reached, so a section with too few pages asks for the next one. */
    fun effect() = onPage(0)
}
