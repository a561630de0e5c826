/*
 * Wraps the repository's similar-taste playlist load as a suspend callable that returns its list
 * unchanged.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist

private class PlaylistsRequestInner(
    private val repository: RemoteDiscoveryRepository
) {
    suspend operator fun invoke(): List<DiscoveryPlaylist> {
        return repository.loadSimilarTastePlaylists()
    }
}
