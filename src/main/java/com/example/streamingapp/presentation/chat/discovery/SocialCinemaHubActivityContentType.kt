/*
 * Turns a per-activity content-type function into an index-based one by reading items at that
 * index. The index must stay within items.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

class SocialCinemaHubActivityContentType(
    private val contentType: (FollowingActivityItem) -> Any?,
    private val items: List<FollowingActivityItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
