/*
 * A no-argument click handler that passes the captured person's userUid to onProfile each time it
 * is invoked.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersProfileClick(
    private val onProfile: (String) -> Unit,
    private val person: SocialPersonCard,
) : () -> Unit {
    override fun invoke() {
        onProfile(person.userUid)
    }
}
