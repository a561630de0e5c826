/*
 * A click handler that binds one person card to onRemove, so the removal callback receives that
 * card's userUid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersRemoveClick(
    private val onRemove: (String) -> Unit,
    private val person: SocialPersonCard,
) : () -> Unit {
    override fun invoke() {
        onRemove(person.userUid)
    }
}
