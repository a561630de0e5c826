/*
 * Maps a lazy-row index to its item's key through the captured key function. Out-of-range indexes
 * throw.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

class DiscoveryItemsRowKey(
    private val key: (DiscoveryItem) -> Any,
    private val items: List<DiscoveryItem>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
