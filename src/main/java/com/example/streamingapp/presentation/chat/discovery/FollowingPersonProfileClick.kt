/*
 * Wraps a profile callback as a no-argument click handler that passes this person's user id.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

private class FollowingPersonProfileClick(
    private val onProfile: (String) -> Unit,
    private val person: SocialPersonCard,
) : (() -> Unit) {
    override fun invoke(): Unit = onProfile(person.userUid)
}
