/*
 * Loads similar-taste playlists from the optional discovery repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist

class FetchSimilarTastePlaylists(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * Safe call plus orEmpty gives an empty list when discoveryRepository is null, so callers
     * never receive null.
     */
    suspend operator fun invoke(): List<DiscoveryPlaylist> =
        model.discoveryRepository?.loadSimilarTastePlaylists().orEmpty()
}
