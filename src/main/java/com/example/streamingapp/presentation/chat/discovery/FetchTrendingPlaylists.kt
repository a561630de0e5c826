/*
 * Loads trending playlists from the optional discovery repository.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist

class FetchTrendingPlaylists(
    private val model: PeopleDiscoveryViewModel,
) {
    /**
     * With no discoveryRepository the safe call yields null, which orEmpty turns into an empty
     * list.
     */
    suspend operator fun invoke(): List<DiscoveryPlaylist> =
        model.discoveryRepository?.loadTrendingPlaylists().orEmpty()
}
