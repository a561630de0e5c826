/*
 * Maps a lazy-row index to its item's content type through contentType. The result may be null,
 * and out-of-range indexes throw.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

class DiscoveryItemsRowContentType(
    private val contentType: (DiscoveryItem) -> Any?,
    private val items: List<DiscoveryItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
