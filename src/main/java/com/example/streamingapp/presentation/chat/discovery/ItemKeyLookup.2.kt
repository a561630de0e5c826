/*
 * Maps a list index to its item's key by indexing items directly, so an out-of-range index throws.
 */
package com.example.streamingapp.presentation.chat.discovery

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }

}
