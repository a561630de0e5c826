/*
 * Turns a per-playlist content-type function into an index-based one by reading items at that
 * index. The index must stay within items.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class SocialCinemaHubPlaylistContentType(
    private val contentType: (SocialPlaylistSummary) -> Any?,
    private val items: List<SocialPlaylistSummary>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
