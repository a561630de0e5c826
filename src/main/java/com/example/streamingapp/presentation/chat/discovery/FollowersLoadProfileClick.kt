/*
 * A click handler that calls onLoadProfile with the captured person's userUid, the same id the
 * chat loader uses.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersLoadProfileClick(
    private val onLoadProfile: (String) -> Unit,
    private val person: SocialPersonCard,
) : () -> Unit {
    override fun invoke() {
        onLoadProfile(person.userUid)
    }
}
