/*
 * Loads the API feed and turns it into generic trend items.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.TrendItem

internal suspend fun RemoteDiscoveryRepository.fetchGenericTrends(): List<TrendItem> {
    return genericTrends(api.feed())
}
