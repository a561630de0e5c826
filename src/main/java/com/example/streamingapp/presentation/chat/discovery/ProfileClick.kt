/*
 * No-argument click handler that reads the actor's userUid from the event when clicked and passes
 * it to onProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class ProfileClick(
    private val onProfile: (String) -> Unit,
    private val event: FollowingActivityItem,
) : () -> Unit {
    override fun invoke() {
        onProfile(event.actor.userUid)
    }
}
