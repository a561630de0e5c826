/*
 * Passes the current and neighbouring episode numbers to NextEpisodePrompt and turns its callbacks
 * into onNavigateEpisode calls with the matching episode ID.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.streamingapp.domain.model.chat.ChatPlaybackState
import com.example.streamingapp.presentation.player.NextEpisodePrompt

private class ChatEmbeddedVideoPlayerNextPrompt(
    private val playback: ChatPlaybackState,
    private val nextEpisodeId: String?,
    private val onNavigateEpisode: (String) -> Unit,
) {
    @Composable
    fun Content() {
        // onPreviousEpisode is null when there is no previous ID, while onNextEpisode is always a
        // lambda. Both are remembered against their ID and the callback.
        NextEpisodePrompt(
            seasonNumber = playback.seasonNumber,
            nextEpisodeSeasonNumber = playback.nextEpisodeSeasonNumber,
            nextEpisodeNumber = playback.nextEpisodeNumber,
            onNextEpisode = remember(nextEpisodeId, onNavigateEpisode) {
                {
                    // nextEpisodeId arrives separately from playback and may be null; in that case
                    // the next-episode action does nothing instead of navigating.
                    val nextEpisodeId = nextEpisodeId
                    if (nextEpisodeId != null) {
                        onNavigateEpisode(nextEpisodeId)
                    }
                }
            },
            previousEpisodeSeasonNumber = playback.previousEpisodeSeasonNumber,
            previousEpisodeNumber = playback.previousEpisodeNumber,
            onPreviousEpisode = playback.previousEpisodeId?.let { previousEpisodeId ->
                remember(onNavigateEpisode, previousEpisodeId) {
                    { onNavigateEpisode(previousEpisodeId) }
                }
            },
        )
    }
}
