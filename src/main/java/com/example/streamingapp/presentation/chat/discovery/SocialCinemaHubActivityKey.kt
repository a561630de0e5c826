/*
 * Turns a per-activity key function into an index-based one by reading items at that index. An
 * out-of-range index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

class SocialCinemaHubActivityKey(
    private val key: (FollowingActivityItem) -> Any?,
    private val items: List<FollowingActivityItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
