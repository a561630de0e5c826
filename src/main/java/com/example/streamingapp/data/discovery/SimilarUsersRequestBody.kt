/*
 * Supplies the similar-users trend list for similarUsersRequest by delegating to
 * loadSimilarUsersTrend.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

internal suspend fun RemoteDiscoveryRepository.similarUsersRequestBody(): List<DiscoveryItem> =
    loadSimilarUsersTrend()
