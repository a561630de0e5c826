/*
 * Wraps an item-based key function so callers can look keys up by list index.
 */
package com.example.streamingapp.presentation.chat

/** Maps a lazy list index to the key of the item at that index. */
private class ItemKeyLookup(
    private val items: List<*>,
    private val key: (Any?) -> Any?,
) : (Int) -> Any? {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
