/*
 * Groups mood dimension weights with the catalog filter and discovered items.
 */
package com.example.streamingapp.domain.discovery

import com.example.streamingapp.domain.model.CatalogFilter

data class MoodDiscovery(
    val dimensions: Map<String, Double>,
    val filter: CatalogFilter,
    val items: List<DiscoveryItem>
)
