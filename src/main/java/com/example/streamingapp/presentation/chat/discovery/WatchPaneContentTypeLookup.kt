/*
 * Maps a lazy-list index to that item's content type by applying contentType to items[index].
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlin.jvm.internal.Lambda

internal class WatchPaneContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
