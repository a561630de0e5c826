/*
 * Sends a playback-exit user event to the given event repository and suspends until tracking
 * returns.
 */
package com.example.streamingapp.presentation.screens

import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.repository.UserEventRepository

private suspend fun trackPlaybackExit(
    repository: UserEventRepository,
    event: UserEvent,
) {
    repository.track(event)
}
