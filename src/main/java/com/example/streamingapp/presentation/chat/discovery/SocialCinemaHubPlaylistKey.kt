/*
 * Turns a per-playlist key function into an index-based one by reading items at that index. An
 * out-of-range index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPlaylistSummary

class SocialCinemaHubPlaylistKey(
    private val key: (SocialPlaylistSummary) -> Any?,
    private val items: List<SocialPlaylistSummary>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
