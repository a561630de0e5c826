/*
 * Pairs a DiscoveryItem with its playlistId and position, unchecked here.
 */
package com.example.streamingapp.domain.discovery

data class DiscoveryPlaylistItem(
    val playlistId: String,
    val item: DiscoveryItem,
    val position: Int
)
