/*
 * Maps a lazy-list index to that item's key; the index must be within items.
 */
package com.example.streamingapp.presentation.chat.discovery

import kotlin.jvm.internal.Lambda

internal class WatchPaneKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
