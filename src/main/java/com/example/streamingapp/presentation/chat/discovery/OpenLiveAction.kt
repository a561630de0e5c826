package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicLiveSession

internal class OpenLiveAction(
    private val onOpenLive: (String) -> Unit,
    private val live: PublicLiveSession,
) : () -> Unit {
    override fun invoke() = onOpenLive(live.publicUid)
}
