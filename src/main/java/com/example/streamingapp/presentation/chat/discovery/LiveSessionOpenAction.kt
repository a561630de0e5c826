/*
 * Binds one live session to an open callback, so calling it passes that session's publicUid.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicLiveSession

internal class LiveSessionOpenAction(
    private val onOpen: (String) -> Unit,
    private val live: PublicLiveSession,
) : Function0<Unit> {
    override fun invoke() {
        onOpen(live.publicUid)
    }
}
