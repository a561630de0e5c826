/*
 * Passes both the index and items[index] to key, so the key can depend on position. Out-of-range
 * indices throw.
 */
package com.example.streamingapp.presentation.screens

// Maps a list index to the key computed from the index and the item at that index.
class IndexedItemKeyLookup(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
