/*
 * Maps a lazy-list index to the caller's key for the episode there.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.SeriesEpisode

private class ChatTitleAttachmentSheetItemKey(
    private val key: (SeriesEpisode) -> Any,
    private val items: List<SeriesEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
