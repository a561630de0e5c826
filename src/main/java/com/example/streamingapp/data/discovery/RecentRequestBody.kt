/*
 * Supplies the recent-details list for recentRequest by delegating to loadRecentDetails.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal suspend fun RemoteDiscoveryRepository.recentRequestBody(): List<DiscoveryItem> =
    loadRecentDetails()
