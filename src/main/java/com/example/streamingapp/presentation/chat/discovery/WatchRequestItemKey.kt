/*
 * Turns a per-title key function into an index-based one by looking up the title at that index in
 * items.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.DiscoveryTitle

private class WatchRequestItemKey(
    private val key: (DiscoveryTitle) -> Any,
    private val items: List<DiscoveryTitle>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
