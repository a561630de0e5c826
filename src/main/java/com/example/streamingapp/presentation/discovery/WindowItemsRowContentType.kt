/*
 * Turns an item-based content-type function into an index lookup over a fixed item list.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

// Maps a row index to the content type of the item at that position.
private class WindowItemsRowContentType(
    private val contentType: (DiscoveryItem) -> Any,
    private val items: List<DiscoveryItem>,
) : (Int) -> Any {
    /**
     * The index must lie within items, or this list access throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
