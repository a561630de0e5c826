/*
 * A click handler that calls send with the captured person's userUid; the card is fixed at
 * construction.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class FollowersSendClick(
    private val send: (String) -> Unit,
    private val person: SocialPersonCard,
) : () -> Unit {
    override fun invoke() {
        send(person.userUid)
    }
}
