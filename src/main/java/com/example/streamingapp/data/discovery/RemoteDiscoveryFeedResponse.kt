/*
 * Feed response wrapper whose items list defaults to empty.
 */
package com.example.streamingapp.data.discovery

data class RemoteDiscoveryFeedResponse(
    val items: List<RemoteDiscoveryItem> = emptyList(),
)
