/*
 * Returns trending playlists by delegating straight to loadTrendingPlaylists, with no feed update
 * here.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryPlaylist

internal suspend fun RemoteDiscoveryRepository.trendingPlaylistsRequestBody(): List<DiscoveryPlaylist> =
    loadTrendingPlaylists()
