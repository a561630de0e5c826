/*
 * Maps a list index to whatever contentType returns for the title at that index, which may be
 * null.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.DiscoveryTitle

private class WatchRequestItemContentType(
    private val contentType: (DiscoveryTitle) -> Any?,
    private val items: List<DiscoveryTitle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
