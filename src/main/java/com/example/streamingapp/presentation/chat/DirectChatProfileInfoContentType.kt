/*
 * Turns a per-title content-type function into an index-based one by looking up the title in the
 * captured list.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.social.SocialWatchedTitle

// Maps a lazy list index to the content type of the watched title at that position.
class DirectChatProfileInfoContentType(
    private val contentType: (SocialWatchedTitle) -> Any?,
    private val items: List<SocialWatchedTitle>
) : (Int) -> Any? {
    /**
     * The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
