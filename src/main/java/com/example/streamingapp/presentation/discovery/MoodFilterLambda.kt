/*
 * Supplies a suspend mood filter that ignores the catalog filter, so mood results pass through
 * without being narrowed.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.model.CatalogFilter

// Default mood filter: keeps every item unchanged.
private object MoodFilterLambda : suspend (CatalogFilter, List<DiscoveryItem>) -> List<DiscoveryItem> {
    override suspend fun invoke(filter: CatalogFilter, items: List<DiscoveryItem>): List<DiscoveryItem> = items
}
