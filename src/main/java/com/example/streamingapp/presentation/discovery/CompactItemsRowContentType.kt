/*
 * Gives a lazy list the content type for an index by applying contentType to that item, which may
 * return null.
 */
package com.example.streamingapp.presentation.discovery

import com.example.streamingapp.domain.discovery.DiscoveryItem

class CompactItemsRowContentType(
    private val contentType: (DiscoveryItem) -> Any?,
    private val items: List<DiscoveryItem>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
