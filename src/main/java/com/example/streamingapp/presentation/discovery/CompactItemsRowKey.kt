/*
 * Turns a lazy-list index into the key of the item at that position. An index outside items
 * throws.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

class CompactItemsRowKey(
    private val key: (DiscoveryItem) -> Any,
    private val items: List<DiscoveryItem>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
