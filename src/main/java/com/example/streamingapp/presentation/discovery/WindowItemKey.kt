/*
 * Turns a per-item key function into an index-based key lookup over a fixed list.
 */
package com.example.streamingapp.presentation.discovery

// Maps a list index to the key of the item at that position.
internal class WindowItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
