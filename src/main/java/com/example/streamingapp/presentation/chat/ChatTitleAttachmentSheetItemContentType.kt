/*
 * Maps a lazy-list index to the content type the caller computes for that episode.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.SeriesEpisode

private class ChatTitleAttachmentSheetItemContentType(
    private val contentType: (SeriesEpisode) -> Any,
    private val items: List<SeriesEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
