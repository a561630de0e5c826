/*
 * Holds a discovery feed's personal-taste items, similar-users trend items and trend filter
 * options, and each list defaults to empty when it is left out.
 */
package com.example.streamingapp.data.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendFilterOption

internal data class DiscoveryFeedPayload(
    val personalTaste: List<DiscoveryItem> = emptyList(),
    val similarUsersTrend: List<DiscoveryItem> = emptyList(),
    val trendOptions: List<TrendFilterOption> = emptyList(),
)
