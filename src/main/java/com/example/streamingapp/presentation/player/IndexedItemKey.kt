/*
 * Turns a key function that takes index and item into a lookup by index alone.
 */
package com.example.streamingapp.presentation.player

class IndexedItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
