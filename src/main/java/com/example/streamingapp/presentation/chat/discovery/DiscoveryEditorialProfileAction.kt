/*
 * When invoked, passes the event actor's userUid to onProfile, turning a per-event profile
 * callback into a no-argument handler.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

private class DiscoveryEditorialProfileAction(
    private val onProfile: (String) -> Unit,
    private val event: FollowingActivityItem,
) : () -> Unit {
    override fun invoke() {
        onProfile(event.actor.userUid)
    }
}
