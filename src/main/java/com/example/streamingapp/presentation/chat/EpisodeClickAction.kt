/*
 * Wraps one episode as a no-argument click handler that passes the episode's id to onEpisode.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.SeriesEpisode

internal class EpisodeClickAction(
    private val onEpisode: (String) -> Unit,
    private val episode: SeriesEpisode,
) : () -> Unit {
    override fun invoke() {
        onEpisode(episode.id)
    }
}
