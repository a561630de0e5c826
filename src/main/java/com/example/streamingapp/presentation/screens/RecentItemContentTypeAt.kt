/*
 * Maps a list position to the content type of the recent search title at that position by applying
 * contentType.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.RecentSearchTitle

class RecentItemContentTypeAt(
    private val contentType: (RecentSearchTitle) -> Any?,
    private val items: List<RecentSearchTitle>,
) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
