/*
 * Wraps viewModel.replyToDiscoveryActivity as a two-argument callback, forwarding the
 * FollowingActivityItem and the String unchanged and in the same order.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

private class ReplyToDiscoveryActivityRef(
    private val viewModel: PeopleDiscoveryViewModel,
) : (FollowingActivityItem, String) -> Unit {
    override fun invoke(p1: FollowingActivityItem, p2: String) = viewModel.replyToDiscoveryActivity(p1, p2)
}
